/*
 * Returns the ID, code and name of a newly created knowledge repository as an immutable,
 * serializable value.
 */
package kd.ai.gai.core.domain.vo;

import java.io.Serializable;

/**
 * 创建知识库结果
 */
public class RepoDataInfo implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 7733512896105617430L;

    /**
     * 知识库ID
     */
    private long repoId;

    /**
     * 知识库编码
     */
    private String repoNumber;

    /**
     * 知识库名称
     */
    private String repoName;

    public RepoDataInfo(long repoId, String repoNumber, String repoName) {
        this.repoId = repoId;
        this.repoNumber = repoNumber;
        this.repoName = repoName;
    }

    public long getRepoId() {
        return repoId;
    }

    public String getRepoNumber() {
        return repoNumber;
    }

    public String getRepoName() {
        return repoName;
    }
}
