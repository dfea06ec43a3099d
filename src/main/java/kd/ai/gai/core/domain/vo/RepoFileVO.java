/*
 * Immutable description of a repository file: ID, name, storage path, source kind, title and link,
 * all set once by the constructor.
 */
package kd.ai.gai.core.domain.vo;

/**
 * 知识库文件
 */
public class RepoFileVO {

    /**
     * 文件ID
     */
    private long id;

    /**
     * 文件名称
     */
    private String name;

    /**
     * 文件路径
     */
    private String path;

    /**
     * 文件来源：doc、code、html
     */
    private String source;

    /**
     * 标题
     */
    private String title;

    /**
     * 链接
     */
    private String url;

    /**
     * Arguments are stored as given, with no null or format checks.
     */
    public RepoFileVO(long id, String name, String path, String source, String title, String url) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.source = source;
        this.title = title;
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * The source is not checked against the listed kinds, so any string is accepted.
     */
    public String getSource() {
        return source;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
