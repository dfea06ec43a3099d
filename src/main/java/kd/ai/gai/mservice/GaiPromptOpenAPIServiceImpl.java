/*
 * Runs a configured prompt through the LLM handler pipeline for microservice callers and returns a
 * MserviceResultHelper result map. The session overloads chain down to syncCallUseDynamicRepoTopK,
 * defaulting repoIds to null and top-K to 0. That method keeps a per-session Context in
 * FlowCacheData, so repeat calls with the same chatSessionId reuse it. syncCall builds a fresh
 * Context each time and caches nothing. Both paths look the prompt up by number, check its
 * license, fill an APILLMMessage and pass it with the Context to HandlerFactory.runHandler.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ai.gai.core.api.APIResultHelper;
import kd.ai.gai.core.api.mservice.MserviceResultHelper;
import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.FlowCacheData;
import kd.ai.gai.core.engine.HandlerFactory;
import kd.ai.gai.core.engine.Result;
import kd.ai.gai.core.engine.message.APILLMMessage;
import kd.ai.gai.core.enuz.SLIDEENV;
import kd.ai.gai.core.helper.GPTLicenseHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class GaiPromptOpenAPIServiceImpl implements GaiPromptOpenAPIService {

    private static final Log logger = LogFactory.getLog(GaiPromptOpenAPIServiceImpl.class);

    public Map<String, Object> syncCallUseHistoryMsg(String chatSessionId, boolean isStream, String promptNumber,
                                                     String input, Map<String, String> varParams) {
        return syncCallUseDynamicRepo(chatSessionId, isStream, promptNumber, input, varParams, null);
    }

    public Map<String, Object> syncCallUseDynamicRepo(String chatSessionId, boolean isStream, String promptNumber,
                                                      String input, Map<String, String> varParams, List<Long> repoIds) {
        return syncCallUseDynamicRepoTopK(chatSessionId, isStream, promptNumber, input, varParams, repoIds,0);
    }

    public Map<String, Object> syncCallUseDynamicRepoTopK(String chatSessionId, boolean isStream, String promptNumber, String input, Map<String, String> varParams, List<Long> repoIds, int  useKnowledgeTopK) {
        String requestId = APIResultHelper.buildRequestId();
        // A null repoIds list marks the history-only path and picks the log label. An empty list
        // still counts as the dynamic-repo path.
        String opDesc = repoIds == null ?"含对话历史":"动态知识库+含对话历史";
        if (StringUtils.isEmpty(chatSessionId)) {
            // An empty session id is replaced by the newly built request id. Later calls reach
            // this session's context only by passing that same id.
            chatSessionId = requestId;
            logger.info("【GPT提示-OpenAPI服务】同步调用({})-开始，第一次会话，chatSessionId为空，初始化:{}",opDesc,chatSessionId);
        }

        Context context = FlowCacheData.getContext(chatSessionId);
        // On a cache miss, a new Context is created and stored under the session id before use, so
        // the next call with that id finds it instead of starting over.
        if (Objects.isNull(context)) {
            context = Context.create(SLIDEENV.API_MSERVICE, chatSessionId, null, 0L, null, null, null);
            FlowCacheData.putContext(chatSessionId, context);
            logger.info(String.format("【GPT提示-OpenAPI服务】同步调用(含对话历史)-开始，第一次会话，requestId:%s,构建 Context：%s", requestId, JSON.toJSONString(context)));
        }

        // Only id and name are read. queryOne returns null when no prompt has this number, which
        // ends the call with an error map before any license check or LLM work.
        DynamicObject prompt = QueryServiceHelper.queryOne("gai_prompt", "id,name", new QFilter[]{new QFilter("number", "=", promptNumber)});
        if (Objects.isNull(prompt)) {
            return MserviceResultHelper.buildErr(requestId, GaiErrorCode.PRAMPT_NO_EXIET_ERROR);
        }
        long promptId = prompt.getLong("id");
        // The license check runs after the lookup because it needs the prompt's id.
        GPTLicenseHelper.checkLic("gai_prompt", promptId);
        APILLMMessage message = new APILLMMessage();

        message.setParamMap(varParams);
        message.setPromptId(promptId);
        message.setUserInput(input);
        message.setStream(isStream);
        message.setRepoIdList(repoIds);
        // The shorter overloads always send 0 here; what that value means is left to the handler.
        message.setUseKnowledgeTopK(useKnowledgeTopK);
        Result result = HandlerFactory.runHandler(context, message);
        logger.info("【GPT提示-OpenAPI服务】同步调用({})-结束，requestId: {},LLM 结果：{}", opDesc,requestId, JSON.toJSONString(result));

        return MserviceResultHelper.build(requestId, result);
    }

    public Map<String, Object> syncCall(boolean isStream, String promptNumber, String input, Map<String, String> varParams) {
        String requestId = APIResultHelper.buildRequestId();
        DynamicObject prompt = QueryServiceHelper.queryOne("gai_prompt", "id,name", new QFilter[]{new QFilter("number", "=", promptNumber)});
        if (Objects.isNull(prompt)) {
            return MserviceResultHelper.buildErr(requestId, GaiErrorCode.PRAMPT_NO_EXIET_ERROR);
        }
        long promptId = prompt.getLong("id");
        GPTLicenseHelper.checkLic("gai_prompt", promptId);
        APILLMMessage message = new APILLMMessage();

        message.setParamMap(varParams);
        message.setPromptId(promptId);
        message.setUserInput(input);
        message.setStream(isStream);
        // A fresh Context with no session id is used and never cached, so this path carries no
        // conversation history between calls.
        Context context = Context.create(SLIDEENV.API_MSERVICE, 0L, null, null, null, null);
        Result result = HandlerFactory.runHandler(context, message);
        logger.info(String.format("【GPT提示-OpenAPI服务】同步调用(含对话历史)-结束，requestId: %s,LLM 结果：%s", requestId, JSON.toJSONString(result)));

        return MserviceResultHelper.build(requestId, result);
    }
}
