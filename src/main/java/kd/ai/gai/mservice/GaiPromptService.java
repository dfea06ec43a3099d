package kd.ai.gai.mservice;

import java.util.Map;

/**
 * 提示词微服务
 */
public interface GaiPromptService {

    /**
     * 异步调用
     */
    Map<String, Object> asyncCall(Map<String, String> callBackInfo, boolean isStream, long promptId, String input, Map<String, String> varParams);

    /**
     * 异步调用（含对话历史）
     */
    Map<String, Object> asyncCallUseHistoryMsg(Map<String, String> callBackInfo, String chatSessionId, boolean isStream, long promptId, String input, Map<String, String> varParams);

    /**
     * 异步调用（动态知识库）
     */
    Map<String, Object> asyncCallUseDynamicRepo(Map<String, String> callBackInfo, String paramsJson);

    /**
     * 同步调用
     */
    Map<String, Object> syncCall(long promptId, String input, Map<String, String> varParams);

    /**
     * 同步调用（含对话历史）
     */
    Map<String, Object> syncCallUseHistoryMsg(String chatSessionId, long promptId, String input, Map<String, String> varParams);

    /**
     * 同步调用（动态知识库）
     */
    Map<String, Object> syncCallUseDynamicRepo(String paramsJson);

    /**
     * 修改提示词模型
     */
    String updatePrompt(String requiredParamsStr, String bizParamsStr);

    /**
     * 助手中控预制提示词模型同步
     */
    void syncCenterService(String languageModel);
}
