package kd.ai.gai.core.trace.entity;

/**
 * Step 日志
 */
public class StepLog {

    /**
     * 会话ID
     */
    private String chatSessionId;

    public String getChatSessionId() {
        return chatSessionId;
    }

    public void setChatSessionId(String chatSessionId) {
        this.chatSessionId = chatSessionId;
    }
}
