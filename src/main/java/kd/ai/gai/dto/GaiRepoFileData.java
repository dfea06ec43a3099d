/*
 * Read-only view of one file in a knowledge base: its id, name, storage path and processing
 * status, all set once in the constructor.
 */
package kd.ai.gai.dto;

import java.io.Serializable;

/**
 * 知识库文件
 */
public class GaiRepoFileData implements Serializable {

    private static final long serialVersionUID = 4381925563106925370L;

    /**
     * 文件ID
     */
    private Long fileId;

    /**
     * 文件名称
     */
    private String name;

    /**
     * 文件路径
     */
    private String path;

    /**
     * 文件状态：A 创建，B 处理中，C 完成，D 失败
     */
    private String status;

    /**
     * fileId is a boxed Long and may be null, unlike the primitive ids in GaiRepoData and
     * GaiRepoSearchData.
     */
    public GaiRepoFileData(Long fileId, String name, String path, String status) {
        this.fileId = fileId;
        this.name = name;
        this.path = path;
        this.status = status;
    }

    public Long getFileId() {
        return fileId;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getStatus() {
        return status;
    }
}
