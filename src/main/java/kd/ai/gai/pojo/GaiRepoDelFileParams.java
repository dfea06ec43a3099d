/*
 * Request bean naming one knowledge base and the entry ids of the files to remove from it.
 */
package kd.ai.gai.pojo;

import java.io.Serializable;

import kd.bos.openapi.common.custom.annotation.ApiModel;

/**
 * 删除知识库文件
 */
@ApiModel
public class GaiRepoDelFileParams extends AbsRagParams implements Serializable {
    private static final long serialVersionUID = 6329184752216734881L;

    /**
     * 知识库ID
     */
    private long repoId;

    /**
     * 文件ID（知识库文件分录ID）
     */
    private long[] fileIds;

    /**
     * A primitive long, so a missing repo id reads as 0.
     */
    public long getRepoId() {
        return repoId;
    }

    public void setRepoId(long repoId) {
        this.repoId = repoId;
    }

    /**
     * Returns the stored array itself, so later changes by the caller show up here; it is null
     * when never set.
     */
    public long[] getFileIds() {
        return fileIds;
    }

    public void setFileIds(long[] fileIds) {
        this.fileIds = fileIds;
    }
}
