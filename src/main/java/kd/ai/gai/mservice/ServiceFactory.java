/*
 * Registry that maps a fixed set of service names to single instances, created eagerly when the
 * class loads. Every lookup of the same name returns that same instance.
 */
package kd.ai.gai.mservice;

import java.util.HashMap;
import java.util.Map;

/**
 * 微服务工厂：平台按服务名取得服务实现
 */
public class ServiceFactory {

    /**
     * Filled only in the static block and read afterwards; class initialization completes before
     * any other thread can call getService.
     */
    private static final Map<String, Object> SERVICES = new HashMap<>(16);

    static {
        SERVICES.put("GaiAgentService", new GaiAgentServiceImpl());
        SERVICES.put("GaiCallBackService", new GaiCallBackServiceImpl());
        SERVICES.put("GaiChatService", new GaiChatServiceImpl());
        SERVICES.put("GaiPrivacyService", new GaiPrivacyServiceImpl());
        SERVICES.put("GaiPromptOpenAPIService", new GaiPromptOpenAPIServiceImpl());
        SERVICES.put("GaiPromptService", new GaiPromptServiceImpl());
        SERVICES.put("GaiRagCallBackService", new GaiRagCallBackServiceImpl());
        SERVICES.put("GaiRagService", new GaiRagServiceImpl());
        SERVICES.put("GaiService", new GaiServiceImpl());
    }

    /**
     * 按服务名取服务实现，未注册的服务返回 null
     */
    public static Object getService(String serviceName) {
        // Keys are the simple interface names, such as "GaiRagService", and matching is
        // case-sensitive.
        return SERVICES.get(serviceName);
    }
}
