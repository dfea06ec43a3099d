package kd.ai.gai.core.rag.service;

import kd.ai.gai.core.enuz.LLM;

/**
 * 知识库任务调度
 */
public class RepoDispatchService {

    public static boolean dispatchTask(long repoId) {
        throw new UnsupportedOperationException("Knowledge bases: create, fill, query, search and delete repos");
    }

    public static void addEmbeddingTask(Long repoId, LLM llm, Long fileId) {
        throw new UnsupportedOperationException("Knowledge bases: create, fill, query, search and delete repos");
    }
}
