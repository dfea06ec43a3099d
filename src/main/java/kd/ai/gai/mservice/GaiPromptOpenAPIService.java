package kd.ai.gai.mservice;

import java.util.List;
import java.util.Map;

/**
 * 提示词 OpenAPI 服务（按提示词编码调用）
 */
public interface GaiPromptOpenAPIService {

    /**
     * 同步调用
     */
    Map<String, Object> syncCall(boolean isStream, String promptNumber, String input, Map<String, String> varParams);

    /**
     * 同步调用（含对话历史）
     */
    Map<String, Object> syncCallUseHistoryMsg(String chatSessionId, boolean isStream, String promptNumber, String input, Map<String, String> varParams);

    /**
     * 同步调用（动态知识库+含对话历史）
     */
    Map<String, Object> syncCallUseDynamicRepo(String chatSessionId, boolean isStream, String promptNumber, String input, Map<String, String> varParams, List<Long> repoIds);

    /**
     * 同步调用（动态知识库+含对话历史，指定知识库检索条数）
     */
    Map<String, Object> syncCallUseDynamicRepoTopK(String chatSessionId, boolean isStream, String promptNumber, String input, Map<String, String> varParams, List<Long> repoIds, int useKnowledgeTopK);
}
