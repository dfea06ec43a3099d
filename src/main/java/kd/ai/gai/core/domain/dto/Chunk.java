/*
 * Carries one text slice of a repository file: the repository and file it came from, its position
 * and page, its text, and an optional title, link and business ID. chunkComplete tells whether the
 * slice ended within its page or was cut at the page end. HandlerFactory.search returns these
 * slices, and runHandler reads only their text into the prompt.
 */
package kd.ai.gai.core.domain.dto;

/**
 * 文本切片
 */
public class Chunk {

    /**
     * 切片ID
     */
    private long id;

    /**
     * 知识库ID
     */
    private long repositoryId;

    /**
     * 文件ID
     */
    private long fileId;

    /**
     * 切片序号
     */
    private int order;

    /**
     * 页码
     */
    private int page;

    /**
     * 切片内容
     */
    private String chunk;

    /**
     * 切片是否完整（未完整的切片可与下一页合并）
     */
    private boolean chunkComplete;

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

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRepositoryId() {
        return repositoryId;
    }

    public void setRepositoryId(long repositoryId) {
        this.repositoryId = repositoryId;
    }

    public long getFileId() {
        return fileId;
    }

    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getChunk() {
        return chunk;
    }

    public void setChunk(String chunk) {
        this.chunk = chunk;
    }

    /**
     * False means the slice was cut at a page boundary and may be joined with text from the next
     * page.
     */
    public boolean isChunkComplete() {
        return chunkComplete;
    }

    public void setChunkComplete(boolean chunkComplete) {
        this.chunkComplete = chunkComplete;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Boxed Long, unlike the other IDs, so null means no business ID was set.
     */
    public Long getBusinessId() {
        return businessId;
    }

    public void setBusinessId(Long businessId) {
        this.businessId = businessId;
    }
}
