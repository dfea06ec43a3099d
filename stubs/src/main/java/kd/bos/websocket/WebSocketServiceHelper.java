package kd.bos.websocket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Stand-in for the host platform's push to a browser page: each message is logged and kept by
 * page id, in the order sent.
 */
public class WebSocketServiceHelper {

    private static final Log logger = LogFactory.getLog(WebSocketServiceHelper.class);

    private static final Map<String, List<String>> PAGES = new ConcurrentHashMap<>();

    public static void sendMessage(String pageId, String message) {
        logger.info("push to page {}: {}", pageId, message);
        PAGES.computeIfAbsent(pageId, k -> new CopyOnWriteArrayList<>()).add(message);
    }

    /**
     * What the page has received so far.
     */
    public static List<String> getMessages(String pageId) {
        return new ArrayList<>(PAGES.getOrDefault(pageId, new ArrayList<>()));
    }
}
