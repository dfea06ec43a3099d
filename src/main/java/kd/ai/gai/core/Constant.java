/*
 * Shared constants; RepoInfo lists the file types the question-answer knowledge repository can
 * process.
 */
package kd.ai.gai.core;

/**
 * 常量
 */
public class Constant {

    public static class RepoInfo {

        /**
         * 问答知识库可处理的文件类型
         */
        public static final String[] handle_file_type = {"text", "pdf", "json"};
    }
}
