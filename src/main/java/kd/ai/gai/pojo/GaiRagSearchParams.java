/*
 * Request bean for a knowledge-base search: the text to look up, the repos to search and how many
 * results to return.
 */
package kd.ai.gai.pojo;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;

/**
 * 知识库检索
 */
@ApiModel
public class GaiRagSearchParams extends AbsRagParams implements Serializable {
    private static final long serialVersionUID = -1873520746295510361L;

    /**
     * 知识库ID，可多个
     */
    private List<Long> repoIds;

    /**
     * 待检索文本
     */
    private String input;

    /**
     * 返回条数
     */
    private int topK;

    /**
     * Returns the stored list itself, not a copy, and null when it was never set.
     */
    public List<Long> getRepoIds() {
        return repoIds;
    }

    public void setRepoIds(List<Long> repoIds) {
        this.repoIds = repoIds;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    /**
     * topK is a primitive int, so an unset value reads as 0 rather than null.
     */
    public int getTopK() {
        return topK;
    }

    public void setTopK(int topK) {
        this.topK = topK;
    }
}
