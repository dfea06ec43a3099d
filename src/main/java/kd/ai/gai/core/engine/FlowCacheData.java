/*
 * Keeps conversation contexts in static, process-wide concurrent maps keyed by session ID.
 * Contexts with a root page are also indexed by that root page ID, which points back to the
 * session.
 */
package kd.ai.gai.core.engine;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.utils.StringUtils;

/**
 * 会话上下文缓存：按会话ID，有根页面的再按根页面ID
 */
public class FlowCacheData {

    private static final Map<String, Context> CONTEXTS = new ConcurrentHashMap<>();

    private static final Map<String, RootPageIdContext> ROOT_PAGE_CONTEXTS = new ConcurrentHashMap<>();

    public static void putContext(String chatSessionId, Context context) {
        CONTEXTS.put(chatSessionId, context);
        // A context without a root page can be found only by its session ID.
        if (!StringUtils.isEmpty(context.getRootPageId())) {
            ROOT_PAGE_CONTEXTS.put(context.getRootPageId(), new RootPageIdContext(context.getRootPageId(), chatSessionId));
        }
    }

    public static Context getContext(String chatSessionId) {
        // ConcurrentHashMap rejects null keys, so a null ID returns null here instead of throwing.
        return chatSessionId == null ? null : CONTEXTS.get(chatSessionId);
    }

    public static RootPageIdContext getContextByRootPageId(String rootPageId) {
        return ROOT_PAGE_CONTEXTS.get(rootPageId);
    }
}
