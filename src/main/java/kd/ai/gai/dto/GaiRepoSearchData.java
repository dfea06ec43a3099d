/*
 * One hit from a knowledge-base search: the chunk's id and text, the repo it came from, and an
 * optional title, url and business id. Every value is fixed by the constructor, and there are no
 * setters.
 */
package kd.ai.gai.dto;

import java.io.Serializable;

/**
 * 知识库检索结果
 */
public class GaiRepoSearchData implements Serializable {

    private static final long serialVersionUID = 1523497705219184503L;

    /**
     * 切片ID
     */
    private long chunkId;

    /**
     * 知识库ID
     */
    private long repoId;

    /**
     * 切片内容
     */
    private String chunk;

    /**
     * 标题
     */
    private String title;

    /**
     * 链接
     */
    private String url;

    /**
     * 业务ID
     */
    private Long businessId;

    /**
     * chunkId and repoId are primitives and therefore always hold a number, defaulting to 0 at
     * worst; businessId is a boxed Long and may be null.
     */
    public GaiRepoSearchData(long chunkId, long repoId, String chunk, String title, String url, Long businessId) {
        this.chunkId = chunkId;
        this.repoId = repoId;
        this.chunk = chunk;
        this.title = title;
        this.url = url;
        this.businessId = businessId;
    }

    public long getChunkId() {
        return chunkId;
    }

    public long getRepoId() {
        return repoId;
    }

    public String getChunk() {
        return chunk;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public Long getBusinessId() {
        return businessId;
    }
}
