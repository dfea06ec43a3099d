/*
 * Chat message roles, each mapped to a fixed numeric ID: USER is 1 and ASSISTANT is 2.
 */
package kd.ai.gai.core.enuz;

/**
 * 消息类型
 */
public enum ChatMessageTypeEnum {
    USER(1L), ASSISTANT(2L);

    private final long id;

    ChatMessageTypeEnum(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
