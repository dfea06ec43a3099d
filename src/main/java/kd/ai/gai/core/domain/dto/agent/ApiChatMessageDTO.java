/*
 * Holds an assistant message returned through the API: the string run ID that produced it and its
 * text content.
 */
package kd.ai.gai.core.domain.dto.agent;

/**
 * 执行的助手消息
 */
public class ApiChatMessageDTO {

    /**
     * 执行ID
     */
    private String runId;

    /**
     * 消息内容
     */
    private String content;

    public String getRunId() {
        return runId;
    }

    public void setRunId(String runId) {
        this.runId = runId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
