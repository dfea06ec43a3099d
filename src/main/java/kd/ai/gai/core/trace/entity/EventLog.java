/*
 * Mutable input bean for MonitorServiceHelper.saveEventLog, which writes chatSessionId, eventName
 * and content into t_gai_event_log. Neither the setters nor that save path checks any field, so
 * null values reach the insert unchanged.
 */
package kd.ai.gai.core.trace.entity;

/**
 * Event 日志
 */
public class EventLog {

    /**
     * 会话ID
     */
    private String chatSessionId;

    /**
     * Event 名称
     */
    private String eventName;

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

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
