/*
 * Holds a chat session's ID and its session key as two plain string fields.
 */
package kd.ai.gai.core.domain.dto.agent;

/**
 * 会话
 */
public class ChatSessionDTO {

    /**
     * 会话ID
     */
    private String id;

    /**
     * 会话主键
     */
    private String sessionId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
