/*
 * Bundles what the OCR completion step needs about a repository: its ID, the embedding model used
 * to index it and the chunking strategy, all fixed at construction.
 */
package kd.ai.gai.core.domain.vo;

import kd.ai.gai.core.enuz.LLM;
import kd.ai.gai.core.enuz.repo.ChunkRule;

/**
 * OCR 回调所需的知识库信息
 */
public class RepoOcrAsyncVO {

    /**
     * 知识库ID
     */
    private Long repoId;

    /**
     * 索引方式（embedding 模型）
     */
    private LLM llm;

    /**
     * 切片策略
     */
    private ChunkRule.ChunkStrategy chunkStrategy;

    public RepoOcrAsyncVO(Long repoId, LLM llm, ChunkRule.ChunkStrategy chunkStrategy) {
        this.repoId = repoId;
        this.llm = llm;
        this.chunkStrategy = chunkStrategy;
    }

    /**
     * Boxed Long, so a missing repository ID shows up as null.
     */
    public Long getRepoId() {
        return repoId;
    }

    public LLM getLlm() {
        return llm;
    }

    public ChunkRule.ChunkStrategy getChunkStrategy() {
        return chunkStrategy;
    }
}
