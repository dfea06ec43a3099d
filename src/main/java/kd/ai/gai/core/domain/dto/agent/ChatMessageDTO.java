/*
 * Carries one chat message as a transfer object: the message, session and run IDs as strings, a
 * numeric type code, the text and its creation time. Unlike Message, which keeps the same IDs as
 * longs, this class holds every ID as a string.
 */
package kd.ai.gai.core.domain.dto.agent;

import java.util.Date;

/**
 * 会话消息
 */
public class ChatMessageDTO {

    /**
     * 消息ID
     */
    private String id;

    /**
     * 会话主键
     */
    private String sessionId;

    /**
     * 执行ID
     */
    private String runId;

    /**
     * 消息类型：1 用户，2 助手
     */
    private long type;

    /**
     * 消息内容
     */
    private String content;

    /**
     * 创建时间
     */
    private Date createTime;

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

    public String getRunId() {
        return runId;
    }

    public void setRunId(String runId) {
        this.runId = runId;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Date is mutable and is stored and returned as the same object, not a copy.
     */
    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
