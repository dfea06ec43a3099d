/*
 * Immutable settings for one merge run: the knowledge base and file the chunks belong to, the
 * order number of the first chunk, and the length cap every chunk must fit. The splitter numbers
 * chunks consecutively from startChunkOrder, so a start of 1 gives orders 1, 2, 3.
 */
package kd.ai.gai.core.rag;

/**
 * 切片合并配置
 */
public class SplitConfig {

    /**
     * 知识库ID
     */
    private long repoId;

    /**
     * 文件ID
     */
    private long fileId;

    /**
     * 起始切片序号
     */
    private int startChunkOrder;

    /**
     * 切片最大长度
     */
    private int maxChunkLen;

    public SplitConfig(long repoId, long fileId, int startChunkOrder, int maxChunkLen) {
        this.repoId = repoId;
        this.fileId = fileId;
        this.startChunkOrder = startChunkOrder;
        this.maxChunkLen = maxChunkLen;
    }

    public long getRepoId() {
        return repoId;
    }

    public long getFileId() {
        return fileId;
    }

    public int getStartChunkOrder() {
        return startChunkOrder;
    }

    public int getMaxChunkLen() {
        return maxChunkLen;
    }
}
