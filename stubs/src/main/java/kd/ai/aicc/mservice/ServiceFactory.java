package kd.ai.aicc.mservice;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the outside model service (AICC), reached through the host dispatch as cloud ai,
 * app aicc: its registry of services by name.
 */
public class ServiceFactory {

    private static final Map<String, Object> SERVICES = new HashMap<>();

    static {
        SERVICES.put("AiccModelService", new AiccModelService());
        SERVICES.put("AiccEmbeddingService", new AiccEmbeddingService());
        SERVICES.put("AiccOcrService", new AiccOcrService());
    }

    public static Object getService(String serviceName) {
        return SERVICES.get(serviceName);
    }
}
