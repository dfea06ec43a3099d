/*
 * Pushes JSON messages to an assistant page over the platform websocket. Every message carries a
 * type ("chat" or "changeConfig"), appId, rootPageId and globalSessionId from one builder, plus
 * fields for that type. It is then logged and sent to the page id.
 */
package kd.ai.gai.core.service;

import com.alibaba.fastjson.JSONObject;

import kd.ai.gai.core.domain.dto.GaiInitConfig;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.websocket.WebSocketServiceHelper;

/**
 * 页面消息推送
 */
public class WebSocketService {

    private static final Log logger = LogFactory.getLog(WebSocketService.class);

    /**
     * 推送对话消息到助手页面
     */
    public static void pushChat(String appId, String assistantPageId, String taskId, String rootPageId,
                                String globalSessionId, String chatSessionId, String content) {
        JSONObject message = buildMessage("chat", appId, rootPageId, globalSessionId);
        // taskId lets the page tie pushed content to a run.
        message.put("taskId", taskId);
        message.put("chatSessionId", chatSessionId);
        message.put("content", content);
        push(assistantPageId, message);
    }

    /**
     * 推送配置变更到助手页面
     */
    public static void pushChangeConfig(String appId, String assistantPageId, String rootPageId,
                                        String globalSessionId, GaiInitConfig gaiInitConfig) {
        JSONObject message = buildMessage("changeConfig", appId, rootPageId, globalSessionId);
        // The config object is stored as is and turned into JSON by fastjson when the message is
        // serialized.
        message.put("config", gaiInitConfig);
        push(assistantPageId, message);
    }

    private static JSONObject buildMessage(String type, String appId, String rootPageId, String globalSessionId) {
        JSONObject message = new JSONObject();
        message.put("type", type);
        message.put("appId", appId);
        message.put("rootPageId", rootPageId);
        message.put("globalSessionId", globalSessionId);
        return message;
    }

    private static void push(String assistantPageId, JSONObject message) {
        // The full message, including chat content, is written to the info log.
        logger.info("【GPT-消息推送】assistantPageId:{},消息:{}", assistantPageId, message.toJSONString());
        // The page id is the websocket target; the message goes out as a JSON string.
        WebSocketServiceHelper.sendMessage(assistantPageId, message.toJSONString());
    }
}
