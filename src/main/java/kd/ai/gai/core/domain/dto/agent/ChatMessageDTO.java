package kd.ai.gai.core.domain.dto.agent;

/**
 * 会话消息
 */
public class ChatMessageDTO {

    /**
     * 会话主键
     */
    private String sessionId;

    /**
     * 消息内容
     */
    private String content;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
