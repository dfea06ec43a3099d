/*
 * Immutable pair of a repository ID and its embedding model; HandlerFactory.search uses the model
 * to group repositories.
 */
package kd.ai.gai.core.domain.vo;

import kd.ai.gai.core.enuz.LLM;

/**
 * 知识库
 */
public class RepoVO {

    /**
     * 知识库ID
     */
    private long repoId;

    /**
     * 索引方式（embedding 模型）
     */
    private LLM llm;

    public RepoVO(long repoId, LLM llm) {
        this.repoId = repoId;
        this.llm = llm;
    }

    public long getRepoId() {
        return repoId;
    }

    public LLM getLlm() {
        return llm;
    }
}
