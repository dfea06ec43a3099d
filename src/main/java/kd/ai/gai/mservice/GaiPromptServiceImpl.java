/*
 * Runs stored prompts for other services and changes which language model a prompt uses. Each run
 * method first gets a Context, either newly created or taken from FlowCacheData by chat session
 * id. It then goes through the private call method, which checks that the gai_prompt record
 * exists, packs input, variables, repo ids and the stream and sync flags into an LLMMessage, and
 * hands it to HandlerFactory. The six run methods catch every Exception and return an error map
 * instead. That map uses the KDBizException's own ErrorCode when there is one, or a sync or async
 * default code. Two further methods change a prompt's language model, one through the business
 * data layer and one through direct SQL.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ai.gai.core.api.mservice.MserviceResultHelper;
import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.code.GaiExceptionUtil;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.FlowCacheData;
import kd.ai.gai.core.engine.HandlerFactory;
import kd.ai.gai.core.engine.Result;
import kd.ai.gai.core.engine.json.JsonUtil;
import kd.ai.gai.core.engine.message.LLMMessage;
import kd.ai.gai.core.engine.message.llmcallback.MserviceLLMCallbackMessage;
import kd.ai.gai.core.enuz.SLIDEENV;
import kd.ai.gai.core.helper.GPTLicenseHelper;
import kd.ai.gai.pojo.GaiPrompUseRepoParams;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class GaiPromptServiceImpl implements GaiPromptService {

    private final static Log logger = LogFactory.getLog(GaiPromptServiceImpl.class);

    /**
     * Runs a prompt with no earlier context: a brand-new Context supplies the request id, the
     * caller's isStream is kept and sync is false. The call therefore also attaches a callback
     * built from callBackInfo, which must be non-null and is read for the cloudId, appId,
     * serviceName, methodName and factoryQualifiedPrefix keys.
     */
    @Override
    public Map<String, Object> asyncCall(Map<String, String> callBackInfo, boolean isStream, long promptId, String input, Map<String, String> varParams) {
        Map<String, Object> resp;
        Context context = Context.create(SLIDEENV.API_MSERVICE, 0L, null, null, null, null);
        String requestId = context.getChatSessionId();
        logger.info(String.format("【GPT提示-微服务服务】异步调用-开始，chatSessionId（requestId）:%s ，PromptID：%s", requestId, promptId));
        try {
            // Caching the context under its generated id lets a later asyncCallUseHistoryMsg or
            // syncCallUseHistoryMsg that passes this id as chatSessionId pick up the same Context.
            FlowCacheData.putContext(requestId, context);
            resp = call(callBackInfo, context, isStream, promptId, input, varParams, false);
            logger.info(String.format("【GPT提示-微服务服务】异步调用-结束，chatSessionId（requestId）:%s ，PromptID：%s，响应结果：%s", requestId, promptId, JSON.toJSONString(resp)));
        } catch (Exception e) {
            // A business exception carrying an ErrorCode is returned with that code; any other
            // exception, or one without a code, maps to PROMPT_MS_ASYNC_ERROR, so the caller
            // receives a result map keyed by requestId instead of an exception.
            if (e instanceof KDBizException) {
                ErrorCode errorCode = ((KDBizException) e).getErrorCode();
                if (Objects.nonNull(errorCode)) {
                    resp = MserviceResultHelper.buildErr(requestId, errorCode);
                } else {
                    resp = MserviceResultHelper.buildErr(requestId, GaiErrorCode.PROMPT_MS_ASYNC_ERROR);
                }
            } else {
                resp = MserviceResultHelper.buildErr(requestId, GaiErrorCode.PROMPT_MS_ASYNC_ERROR);
            }
            logger.error(String.format("【GPT提示-微服务服务】异步调用-异常，chatSessionId（requestId）:%s,PromptID：%s,errMsg：%s", requestId, promptId, JSON.toJSONString(resp)), e);
        }
        return resp;
    }

    /**
     * Continues work keyed by the caller's chatSessionId; a blank id is rejected with
     * MESSAGE_CHAT_SESSION_ERROR before any cache lookup.
     */
    @Override
    public Map<String, Object> asyncCallUseHistoryMsg(Map<String, String> callBackInfo, String chatSessionId, boolean isStream, long promptId, String input, Map<String, String> varParams) {
        Map<String, Object> resp;
        try {
            logger.info(String.format("【GPT提示-微服务服务】异步调用(含对话历史)-开始,chatSessionId（requestId）:%s ，PromptID：%s", chatSessionId, promptId));
            if (StringUtils.isBlank(chatSessionId)) {
                throw new KDBizException(GaiExceptionUtil.buildErr(GaiErrorCode.MESSAGE_CHAT_SESSION_ERROR));
            }
            // The first call for an id finds nothing cached, so a Context is created with that id
            // and stored; later calls with the same id reuse the stored Context rather than
            // building a new one.
            Context context = FlowCacheData.getContext(chatSessionId);
            if (Objects.isNull(context)) {
                context = Context.create(SLIDEENV.API_MSERVICE, chatSessionId, null, 0L, null, null, null);
                FlowCacheData.putContext(chatSessionId, context);
                logger.info(String.format("【GPT提示-微服务服务】异步调用(含对话历史)-开始，第一次会话，构建 Context：%s", JSON.toJSONString(context)));
            }
            resp = call(callBackInfo, context, isStream, promptId, input, varParams, false);
            logger.info(String.format("【GPT提示-微服务服务】异步调用(含对话历史)-结束，chatSessionId（requestId）:%s ，PromptID：%s，响应结果：%s", chatSessionId, promptId, JSON.toJSONString(resp)));
        } catch (Exception e) {
            if (e instanceof KDBizException) {
                ErrorCode errorCode = ((KDBizException) e).getErrorCode();
                if (Objects.nonNull(errorCode)) {
                    resp = MserviceResultHelper.buildErr(chatSessionId, errorCode);
                } else {
                    resp = MserviceResultHelper.buildErr(chatSessionId, GaiErrorCode.PROMPT_MS_ASYNC_ERROR);
                }
            } else {
                resp = MserviceResultHelper.buildErr(chatSessionId, GaiErrorCode.PROMPT_MS_ASYNC_ERROR);
            }
            logger.error(String.format("【GPT提示-微服务服务】异步调用-异常(含对话历史)，chatSessionId（requestId）:%s,PromptID：%s,errMsg：%s", chatSessionId, promptId, JSON.toJSONString(resp)), e);
        }
        return resp;
    }

    /**
     * Same flow as asyncCallUseHistoryMsg, but every argument except the callback comes from one
     * JSON string parsed into GaiPrompUseRepoParams, which must also list at least one repo id.
     */
    @Override
    public Map<String, Object> asyncCallUseDynamicRepo(Map<String, String> callBackInfo, String paramsJson) {
        logger.info(String.format("【GPT提示-动态使用知识库-微服务服务】异步调用(含对话历史)-开始，callback:%s , params: %s",
                SerializationUtils.toJsonString(callBackInfo), paramsJson));
        Map<String, Object> resp;
        // Declared outside the try so the catch can report the id once it has been parsed; it
        // stays null if the JSON is blank or fails to parse.
        String chatSessionId = null;
        try {
            // A blank payload goes to throwGaiException with RAG_PROMPT_REPO_ERR, the same code
            // callUseDynamicRepo uses for an empty repo list.
            if (StringUtils.isBlank(paramsJson)) {
                GaiExceptionUtil.throwGaiException(GaiErrorCode.RAG_PROMPT_REPO_ERR);
            }

            GaiPrompUseRepoParams params = SerializationUtils.fromJsonString(paramsJson, GaiPrompUseRepoParams.class);
            long promptId = params.getPromptId();
            chatSessionId = params.getChatSessionId();
            if (StringUtils.isBlank(chatSessionId)) {
                throw new KDBizException(GaiExceptionUtil.buildErr(GaiErrorCode.MESSAGE_CHAT_SESSION_ERROR));
            }
            Context context = FlowCacheData.getContext(chatSessionId);
            if (Objects.isNull(context)) {
                context = Context.create(SLIDEENV.API_MSERVICE, chatSessionId, null, 0L, null, null, null);
                FlowCacheData.putContext(chatSessionId, context);
                logger.info(String.format("【GPT提示-动态使用知识库-微服务服务】异步调用(含对话历史)-开始，第一次会话，构建 Context：%s", JSON.toJSONString(context)));
            }
            resp = callUseDynamicRepo(callBackInfo, context, params, false);
            logger.info(String.format("【GPT提示-动态使用知识库-微服务服务】异步调用(含对话历史)-结束，chatSessionId（requestId）:%s ，PromptID：%s,响应结果：%s", chatSessionId, promptId, JSON.toJSONString(resp)));
        } catch (Exception e) {
            // When the failure came before the session id was known, MserviceResultHelper supplies
            // a fresh request id so the error map still carries one.
            if (chatSessionId == null) {
                chatSessionId = MserviceResultHelper.buildRequestId();
            }
            if (e instanceof KDBizException) {
                ErrorCode errorCode = ((KDBizException) e).getErrorCode();
                if (Objects.nonNull(errorCode)) {
                    resp = MserviceResultHelper.buildErr(chatSessionId, errorCode);
                } else {
                    resp = MserviceResultHelper.buildErr(chatSessionId, GaiErrorCode.PROMPT_MS_ASYNC_ERROR);
                }
            } else {
                resp = MserviceResultHelper.buildErr(chatSessionId, GaiErrorCode.PROMPT_MS_ASYNC_ERROR);
            }
            logger.error(String.format("【GPT提示-动态使用知识库-微服务】异步调用(含对话历史)-异常，errMsg：%s", JSON.toJSONString(resp)), e);
        }
        return resp;
    }

    /**
     * Blocking variant: isStream is forced to false, no callback is passed and sync is true, so
     * call skips buildCallBackMessage and returns the wrapped handler result to this caller.
     */
    @Override
    public Map<String, Object> syncCall(long promptId, String input, Map<String, String> varParams) {
        Map<String, Object> resp;
        // As in asyncCall, a new Context is made per call and cached, and its session id is the
        // request id echoed in both the success and the error map.
        Context context = Context.create(SLIDEENV.API_MSERVICE, 0L, null, null, null, null);
        String requestId = context.getChatSessionId();
        try {
            FlowCacheData.putContext(requestId, context);
            logger.info(String.format("【GPT提示-微服务服务】同步调用-开始，chatSessionId（requestId）:%s ，PromptID：%s", requestId, promptId));
            resp = call(null, context, false, promptId, input, varParams, true);
            logger.info(String.format("【GPT提示-微服务服务】同步调用-结束，chatSessionId（requestId）:%s ，PromptID：%s,响应结果：%s", requestId, promptId, JSON.toJSONString(resp)));
        } catch (Exception e) {
            // Errors without their own code map to PROMPT_MS_SYNC_ERROR, the sync counterpart of
            // the async default.
            if (e instanceof KDBizException) {
                ErrorCode errorCode = ((KDBizException) e).getErrorCode();
                if (Objects.nonNull(errorCode)) {
                    resp = MserviceResultHelper.buildErr(requestId, errorCode);
                } else {
                    resp = MserviceResultHelper.buildErr(requestId, GaiErrorCode.PROMPT_MS_SYNC_ERROR);
                }
            } else {
                resp = MserviceResultHelper.buildErr(requestId, GaiErrorCode.PROMPT_MS_SYNC_ERROR);
            }
            logger.error(String.format("【GPT提示-微服务】同步调用-异常，requestId:%s,PromptID：%s,errMsg：%s", requestId, promptId, JSON.toJSONString(resp)), e);
        }
        return resp;
    }

    /**
     * Synchronous form of asyncCallUseHistoryMsg: same blank-id check and Context reuse by
     * chatSessionId, but no callback and no streaming.
     */
    @Override
    public Map<String, Object> syncCallUseHistoryMsg(String chatSessionId, long promptId, String input, Map<String, String> varParams) {
        Map<String, Object> resp;
        try {
            logger.info(String.format("【GPT提示-微服务服务】同步调用(含对话历史)-开始，chatSessionId（requestId）:%s ，PromptID：%s", chatSessionId, promptId));
            if (StringUtils.isBlank(chatSessionId)) {
                throw new KDBizException(GaiExceptionUtil.buildErr(GaiErrorCode.MESSAGE_CHAT_SESSION_ERROR));
            }
            Context context = FlowCacheData.getContext(chatSessionId);
            if (Objects.isNull(context)) {
                context = Context.create(SLIDEENV.API_MSERVICE, chatSessionId, null, 0L, null, null, null);
                FlowCacheData.putContext(chatSessionId, context);
                logger.info(String.format("【GPT提示-微服务服务】同步调用(含对话历史)-开始，第一次会话，构建 Context：%s", JSON.toJSONString(context)));
            }
            resp = call(null, context, false, promptId, input, varParams, true);
            logger.info(String.format("【GPT提示-微服务服务】同步调用(含对话历史)-结束，chatSessionId（requestId）:%s ，PromptID：%s,响应结果：%s", chatSessionId, promptId, JSON.toJSONString(resp)));
        } catch (Exception e) {
            if (e instanceof KDBizException) {
                ErrorCode errorCode = ((KDBizException) e).getErrorCode();
                if (Objects.nonNull(errorCode)) {
                    resp = MserviceResultHelper.buildErr(chatSessionId, errorCode);
                } else {
                    resp = MserviceResultHelper.buildErr(chatSessionId, GaiErrorCode.PROMPT_MS_SYNC_ERROR);
                }
            } else {
                resp = MserviceResultHelper.buildErr(chatSessionId, GaiErrorCode.PROMPT_MS_SYNC_ERROR);
            }
            logger.error(String.format("【GPT提示-微服务】同步调用(含对话历史)-异常，requestId:%s,PromptID：%s,errMsg：%s", chatSessionId, promptId, JSON.toJSONString(resp)), e);
        }
        return resp;
    }

    /**
     * Synchronous form of asyncCallUseDynamicRepo; the stream flag comes from the parsed params
     * rather than being forced off, while sync is true and no callback is built.
     */
    @Override
    public Map<String, Object> syncCallUseDynamicRepo(String paramsJson) {
        Map<String, Object> resp;
        String chatSessionId = null;
        logger.info(String.format("【GPT提示-动态使用知识库-微服务服务】 同步调用(含对话历史)-开始, params: %s", paramsJson));
        try {
            if (StringUtils.isBlank(paramsJson)) {
                GaiExceptionUtil.throwGaiException(GaiErrorCode.RAG_PROMPT_REPO_ERR);
            }
            GaiPrompUseRepoParams params = SerializationUtils.fromJsonString(paramsJson, GaiPrompUseRepoParams.class);
            chatSessionId = params.getChatSessionId();
            long promptId = params.getPromptId();
            if (StringUtils.isBlank(chatSessionId)) {
                throw new KDBizException(GaiExceptionUtil.buildErr(GaiErrorCode.MESSAGE_CHAT_SESSION_ERROR));
            }
            Context context = FlowCacheData.getContext(chatSessionId);
            if (Objects.isNull(context)) {
                context = Context.create(SLIDEENV.API_MSERVICE, chatSessionId, null, 0L, null, null, null);
                FlowCacheData.putContext(chatSessionId, context);
                logger.info(String.format("【GPT提示-动态使用知识库-微服务服务】同步调用(含对话历史)-开始，第一次会话，构建 Context：%s", JSON.toJSONString(context)));
            }
            resp = callUseDynamicRepo(null, context, params, true);
            logger.info(String.format("【GPT提示-动态使用知识库-微服务服务】同步调用(含对话历史)-结束，chatSessionId（requestId）:%s ，PromptID：%s,响应结果：%s", chatSessionId, promptId, JSON.toJSONString(resp)));
        } catch (Exception e) {
            // Same fallback as the async variant: a generated request id replaces a session id
            // that was never parsed.
            if (chatSessionId == null) {
                chatSessionId = MserviceResultHelper.buildRequestId();
            }
            if (e instanceof KDBizException) {
                ErrorCode errorCode = ((KDBizException) e).getErrorCode();
                if (Objects.nonNull(errorCode)) {
                    resp = MserviceResultHelper.buildErr(chatSessionId, errorCode);
                } else {
                    resp = MserviceResultHelper.buildErr(chatSessionId, GaiErrorCode.PROMPT_MS_SYNC_ERROR);
                }
            } else {
                resp = MserviceResultHelper.buildErr(chatSessionId, GaiErrorCode.PROMPT_MS_SYNC_ERROR);
            }
            logger.error(String.format("【GPT提示-动态使用知识库-微服务】同步调用(含对话历史)-异常，errMsg：%s", JSON.toJSONString(resp)), e);
        }
        return resp;
    }

    /**
     * Sets the language_model field of one gai_prompt record and returns a JSON string rather than
     * a map. bizParamsStr must be a JSON object whose promptId is a decimal long and whose
     * llmNumber is the model value to store.
     */
    @Override
    public String updatePrompt(String requiredParamsStr, String bizParamsStr) {
        Map<String, Object> resp;
        logger.info("【GPT提示-update-微服务服务】-开始, requiredParamsStr:{},bizParamsStr:{}",
                requiredParamsStr, bizParamsStr);
        try {
            // Both strings must be non-blank; each failure fills the PRAMPT_MS_CALl_ERROR message
            // template with the name of the offending argument.
            if (StringUtils.isBlank(requiredParamsStr)) {
                throw new KDBizException(new ErrorCode(GaiErrorCode.PRAMPT_MS_CALl_ERROR.getCode(),
                        String.format(GaiErrorCode.PRAMPT_MS_CALl_ERROR.getMsg(), "入参：requiredParamsStr")));
            }
            if (StringUtils.isBlank(bizParamsStr)) {
                throw new KDBizException(new ErrorCode(GaiErrorCode.PRAMPT_MS_CALl_ERROR.getCode(),
                        String.format(GaiErrorCode.PRAMPT_MS_CALl_ERROR.getMsg(), "入参：bizParamsStr")));
            }
            JSONObject bizParamsJs = JSON.parseObject(bizParamsStr);
            String promptIdStr = bizParamsJs.getString("promptId");
            String llmNumber = bizParamsJs.getString("llmNumber");
            // A missing or non-numeric promptId makes Long.parseLong throw NumberFormatException,
            // which the catch turns into PRAMPT_MS_CALl_ERROR carrying that exception's message.
            long promptId = Long.parseLong(promptIdStr);
            DynamicObject prompt = BusinessDataServiceHelper.loadSingle(promptId, "gai_prompt");
            if (prompt == null) {
                throw new KDBizException(GaiExceptionUtil.buildErr(GaiErrorCode.PRAMPT_NO_EXIET_ERROR));
            }
            // The license check runs after the record is known to exist and before the field is
            // changed, so any exception it throws stops the save.
            GPTLicenseHelper.checkLic("gai_prompt", promptId);
            prompt.set("language_model", llmNumber);
            SaveServiceHelper.update(prompt);
            // Success body: errCode and errMsg come from GaiErrorCode.OK, status is true, and data
            // echoes the inputs as received; for example promptId "123" with llmNumber "m1" yields
            // data {promptId: "123", llmNumber: "m1"}.
            resp = new HashMap<>(5);
            Map<String, Object> data = new HashMap<>(2);
            data.put("promptId", promptIdStr);
            data.put("llmNumber", llmNumber);
            resp.put("errCode", GaiErrorCode.OK.getCode());
            resp.put("errMsg", GaiErrorCode.OK.getMsg());
            resp.put("status", true);
            resp.put("data", data);
            return JsonUtil.toJson(resp);
        } catch (Exception e) {
            // A coded business exception is returned without logging; everything else, including a
            // business exception without a code, is logged and wrapped as PRAMPT_MS_CALl_ERROR
            // with the exception message.
            if (e instanceof KDBizException) {
                ErrorCode errorCode = ((KDBizException) e).getErrorCode();
                if (Objects.nonNull(errorCode)) {
                    return JsonUtil.toJson(MserviceResultHelper.buildErr(errorCode));
                }
            }
            logger.error(String.format("【GPT提示-update-微服务】-异常，errMsg：%s", e.getMessage()), e);
            return JsonUtil.toJson(MserviceResultHelper.buildErr(new ErrorCode(GaiErrorCode.PRAMPT_MS_CALl_ERROR.getCode(), String.format(GaiErrorCode.PRAMPT_MS_CALl_ERROR.getMsg(),
                    e.getMessage()))));
        }
    }

    /**
     * Copies languageModel onto the prompt referenced by the assistant configuration row, using
     * direct SQL on the aidb route. Unlike the other public methods it has no catch, so database
     * errors reach the caller.
     */
    @Override
    public void syncCenterService(String languageModel) {
        logger.info("【GPT提示-update-助手中控预制模型】-开始, languagemodel:{}",
                languageModel);
        String getAssistantPrompt = "select fprompt from t_gai_assistant_config where fid = 10000";
        // The query callback reads only the first column of the first row as the prompt id, which
        // the update below then targets.
        long promptId = DB.query(DBRoute.of("aidb"), getAssistantPrompt, resultSet ->{
            resultSet.next();
            return resultSet.getLong(1);
        });
        logger.info(String.valueOf(promptId));
        String updateLanguageModelSql = "update t_gai_prompt set flanguagemodel=? where fid = ?";
        DB.update(DBRoute.of("aidb"), updateLanguageModelSql, new Object[]{languageModel,promptId});
        logger.info("【GPT提示-update-助手中控预制模型】-完成, languagemodel:{}",
                languageModel);
    }

    /**
     * Entry for the paths that use no repos: the empty list means the message carries no repo ids.
     */
    private Map<String, Object> call(Map<String, String> callBackInfo, Context context, boolean isStream, long promptId, String input, Map<String, String> varParams, boolean sync) {
        return call(callBackInfo, context, isStream, promptId, input, varParams, sync, Collections.emptyList());
    }

    /**
     * Unpacks the parsed params and sends a null or empty repoIds list to throwGaiException with
     * RAG_PROMPT_REPO_ERR before any prompt lookup takes place.
     */
    private Map<String, Object> callUseDynamicRepo(Map<String, String> callBackInfo, Context context, GaiPrompUseRepoParams params, boolean sync) {
        long promptId = params.getPromptId();
        String input = params.getInput();
        boolean stream = params.isStream();
        List<Long> repoIds = params.getRepoIds();
        Map<String, String> varParams = params.getVarParams();
        if (repoIds == null || repoIds.isEmpty()) {
            GaiExceptionUtil.throwGaiException(GaiErrorCode.RAG_PROMPT_REPO_ERR);
        }
        return call(callBackInfo, context, stream, promptId, input, varParams, sync, repoIds);
    }

    /**
     * Core path shared by every prompt run. It uses the Context's session id as requestId and
     * fails with NO_PROMPT when promptId has no gai_prompt record. Otherwise it passes one
     * LLMMessage to HandlerFactory.runHandler and wraps the Result with
     * MserviceResultHelper.build.
     */
    private Map<String, Object> call(Map<String, String> callBackInfo, Context context, boolean isStream, long promptId, String input, Map<String, String> varParams, boolean sync, List<Long> repoIds) {
        String requestId = context.getChatSessionId();
        DynamicObject promptInfo = BusinessDataServiceHelper.loadSingle(promptId, "gai_prompt");
        if (Objects.isNull(promptInfo)) {
            throw new KDBizException(GaiExceptionUtil.buildErr(GaiErrorCode.NO_PROMPT));
        }
        // The message carries the user input, prompt id, repo ids (empty unless a dynamic-repo
        // call), stream flag, variable map and sync flag to the handler.
        LLMMessage llmMessage = new LLMMessage();
        llmMessage.setUserInput(input);
        llmMessage.setPromptId(promptId);
        llmMessage.setRepoIdList(repoIds);
        llmMessage.setStream(isStream);
        llmMessage.setParamMap(varParams);
        llmMessage.setSync(sync);
        // Only asynchronous calls attach a callback; the synchronous paths pass a null
        // callBackInfo, which this guard keeps from being read.
        if (!sync) {
            buildCallBackMessage(callBackInfo, llmMessage);
        }
        Result result = HandlerFactory.runHandler(context, llmMessage);
        logger.info(String.format("【GPT提示-微服务服务】%s调用-结束，chatSessionId（requestId）:%s ，PromptID：%s,llm结果：%s", sync ? "同步" : "异步", requestId, promptId, JSON.toJSONString(result)));
        return MserviceResultHelper.build(requestId, result);
    }

    /**
     * Copies five fixed keys from callBackInfo into the callback message; a key absent from the
     * map leaves that field null.
     */
    private void buildCallBackMessage(Map<String, String> callBackInfo, LLMMessage llmMessage) {
        MserviceLLMCallbackMessage callbackMessage = new MserviceLLMCallbackMessage();
        callbackMessage.setCloudId(callBackInfo.get("cloudId"));
        callbackMessage.setAppId(callBackInfo.get("appId"));
        callbackMessage.setServiceName(callBackInfo.get("serviceName"));
        callbackMessage.setMethodName(callBackInfo.get("methodName"));
        callbackMessage.setFactoryQualifiedPrefix(callBackInfo.get("factoryQualifiedPrefix"));
        llmMessage.setCallbackMessage(callbackMessage);
    }
}
