/*
 * Mutable input bean for MonitorServiceHelper.saveStepLog, which writes chatSessionId, stepName
 * and content into t_gai_step_log. Neither the setters nor that save path checks any field, so
 * null values reach the insert unchanged.
 */
package kd.ai.gai.core.trace.entity;

/**
 * Step 日志
 */
public class StepLog {

    /**
     * 会话ID
     */
    private String chatSessionId;

    /**
     * Step 名称
     */
    private String stepName;

    /**
     * 日志内容
     */
    private String content;

    public String getChatSessionId() {
        return chatSessionId;
    }

    public void setChatSessionId(String chatSessionId) {
        this.chatSessionId = chatSessionId;
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
