/*
 * An immutable pair linking a root page ID to its chat session ID; both are fixed at construction
 * and can only be read through the getters.
 */
package kd.ai.gai.core.engine;

/**
 * 根页面对应的会话
 */
public class RootPageIdContext {

    private final String rootPageId;

    private final String chatSessionId;

    public RootPageIdContext(String rootPageId, String chatSessionId) {
        this.rootPageId = rootPageId;
        this.chatSessionId = chatSessionId;
    }

    public String getRootPageId() {
        return rootPageId;
    }

    public String getChatSessionId() {
        return chatSessionId;
    }
}
