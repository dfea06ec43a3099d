/*
 * Carries the id of a target knowledge base and the list of file records to add to it, as a
 * serializable bean with plain getters and setters.
 */
package kd.ai.gai.pojo;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;

/**
 * 给知识库添加文件记录
 * */
@ApiModel
public class GaiRepoAddFileParams extends AbsRagParams implements Serializable {
    private static final long serialVersionUID = 4545824996466243613L;

    private long repoId;

    /**
     * Reuses the file entry type nested in GaiRepoCreateParams, and stays null until it is set.
     */
    private List<GaiRepoCreateParams.RepoFileParam> fileInfos;

    public long getRepoId() {
        return repoId;
    }

    public void setRepoId(long repoId) {
        this.repoId = repoId;
    }

    public List<GaiRepoCreateParams.RepoFileParam> getFileInfos() {
        return fileInfos;
    }

    public void setFileInfos(List<GaiRepoCreateParams.RepoFileParam> fileInfos) {
        this.fileInfos = fileInfos;
    }
}
