/*
 * Receives batched notifications from an external service and hands each entry to the matching
 * in-process handler. Language-model results go to HandlerFactory as LLMSplitMessage objects, and
 * embedding results go to EmbeddingHandler as Result2User objects. Entries are handled one by one
 * in list order, so an entry that fails to parse stops the rest of the batch.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Map;

import kd.ai.gai.core.domain.llm.base.Result2User;
import kd.ai.gai.core.engine.HandlerFactory;
import kd.ai.gai.core.engine.handler.EmbeddingHandler;
import kd.ai.gai.core.engine.message.llmcallback.LLMSplitMessage;
import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class GaiCallBackServiceImpl implements GaiCallBackService {


    private static final Log logger = LogFactory.getLog(GaiCallBackServiceImpl.class);

    @Override
    public void llmNotify(ArrayList<Map<String, String>> translateEntities) {
        logger.info("GaiCallBackService({}) llmNotify:{}", RequestContext.get().getTraceId(), JSON.toJSONString(translateEntities));
        // Each entry needs numeric id and streamSeqNo values, and a missing or non-numeric one
        // throws NumberFormatException. stream parses as false for anything other than "true" in
        // any case, including null.
        for (Map<String, String> map : translateEntities) {
            // 获取map中的数据并回调
            GaiCallBackServiceImpl.callLlmMessage(Long.parseLong(map.get("id")), map.get("status"), map.get("result"), map.get("errorCode"), map.get("message"), Boolean.parseBoolean(map.get("stream")), Integer.parseInt(map.get("streamSeqNo")));
        }
    }

    /**
     * 消息回调
     */
    public static void callLlmMessage(long id, String status, String result, String errorCode, String message, boolean stream, int streamSeqNo) {
        // Public and static, so it can be called without a notification list. Each argument is
        // copied one-to-one into the message before HandlerFactory dispatches it.
        LLMSplitMessage llmRawMessage = new LLMSplitMessage();
        llmRawMessage.setId(id);
        llmRawMessage.setStatus(status);
        llmRawMessage.setResult(result);
        llmRawMessage.setErrCode(errorCode);
        llmRawMessage.setErrMsg(message);
        llmRawMessage.setStream(stream);
        llmRawMessage.setStreamSeqNO(streamSeqNo);

        HandlerFactory.callback(llmRawMessage);
    }

    @Override
    public void embeddingNotify(ArrayList<Map<String, String>> translateEntities) {
        logger.info("GaiCallBackService({}) embeddingNotify:{}", RequestContext.get().getTraceId(), JSON.toJSONString(translateEntities));
        for (Map<String, String> map : translateEntities) {
            // 获取map中的数据并回调
            Result2User result2User = new Result2User(map.get("errorCode"), map.get("message"), map.get("id"), map.get("result"));
            EmbeddingHandler.callback(result2User);
        }
    }
}
