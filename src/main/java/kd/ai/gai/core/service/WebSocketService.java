package kd.ai.gai.core.service;

import kd.ai.gai.core.domain.dto.GaiInitConfig;

/**
 * 页面消息推送
 */
public class WebSocketService {

    public static void pushChat(String appId, String assistantPageId, String taskId, String rootPageId,
                                String globalSessionId, String chatSessionId, String content) {
        throw new UnsupportedOperationException("Assistant side bar: select, start and initialise processes");
    }

    public static void pushChangeConfig(String appId, String assistantPageId, String rootPageId,
                                        String globalSessionId, GaiInitConfig gaiInitConfig) {
        throw new UnsupportedOperationException("Assistant side bar: select, start and initialise processes");
    }
}
