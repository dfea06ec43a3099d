package kd.ai.gai.core.service;

import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * AICC 模型服务：经平台微服务调用（云 ai，应用 aicc）
 */
public class AiccService {

    private static final String CLOUD_ID = "ai";

    private static final String APP_ID = "aicc";

    private static final String SERVICE_NAME = "AiccModelService";

    /**
     * 已部署的模型编码
     */
    @SuppressWarnings("unchecked")
    public static List<String> getAiccInstanceList() {
        return (List<String>) DispatchServiceHelper.invokeBizService(CLOUD_ID, APP_ID, SERVICE_NAME, "getInstanceList");
    }

    /**
     * 已部署的对话模型：number、name
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> getLlmList() {
        return (List<Map<String, Object>>) DispatchServiceHelper.invokeBizService(CLOUD_ID, APP_ID, SERVICE_NAME, "getLlmList");
    }

    /**
     * 对话：模型服务按请求ID异步回调 GaiCallBackService.llmNotify（流式时分段）
     */
    public static void chat(long id, String llmNumber, String prompt, boolean stream) {
        DispatchServiceHelper.invokeBizService(CLOUD_ID, APP_ID, SERVICE_NAME, "chat", id, llmNumber, prompt, stream);
    }
}
