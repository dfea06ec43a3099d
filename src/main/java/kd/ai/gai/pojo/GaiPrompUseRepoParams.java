/*
 * Carries the request for a business-process node that runs a prompt against one or more knowledge
 * bases. It holds the session id, prompt id, prompt input text, streaming flag and optional model
 * variables. It is a plain mutable bean, so GaiMServiceUtils.pojoToObject can turn it into a field
 * map by calling its getters and is-methods.
 */
package kd.ai.gai.pojo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.openapi.common.custom.annotation.ApiModel;

/**
 * 业务流程节点，提示词参数
 */
@ApiModel
public class GaiPrompUseRepoParams extends AbsRagParams implements Serializable {
    private static final long serialVersionUID = -5067911840981948924L;

    /**
     * 会话id
     */
    String chatSessionId;

    /**
     * 提示词id
     */
    long promptId;

    /**
     * 提示词内的变量参数
     */
    String input;

    /**
     * 是否流式输出
     */
    boolean isStream;

    /**
     * 大模型调用 - 大模型变量参数（可空）
     */
    Map<String, String> varParams;

    /**
     * 知识库id 可多个
     */
    List<Long> repoIds;

    public String getChatSessionId() {
        return chatSessionId;
    }

    public void setChatSessionId(String chatSessionId) {
        this.chatSessionId = chatSessionId;
    }

    /**
     * Because this accessor is named isStream rather than getIsStream, the map built by
     * processElement stores the flag under the key stream, not isStream.
     */
    public boolean isStream() {
        return isStream;
    }

    public void setStream(boolean stream) {
        isStream = stream;
    }

    public long getPromptId() {
        return promptId;
    }

    public void setPromptId(long promptId) {
        this.promptId = promptId;
    }

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public Map<String, String> getVarParams() {
        return varParams;
    }

    public void setVarParams(Map<String, String> varParams) {
        this.varParams = varParams;
    }

    public List<Long> getRepoIds() {
        return repoIds;
    }

    public void setRepoIds(List<Long> repoIds) {
        this.repoIds = repoIds;
    }
}
