/*
 * Handles agent conversations: answering a user message with the agent's model, cancelling a run,
 * looking up sessions and messages, and pushing new messages to whoever listens. A run's outcome
 * is decided by RunService.endRun, which only changes a run still in progress. Whichever of answer
 * or cancel reaches it first wins, and the other is ignored. An answer is saved through
 * MessageService.saveMessage and then pushed either to the assistant page in the context or to the
 * callback stored in the run's user message.
 */
package kd.ai.gai.core.service.agent;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.ai.gai.core.domain.dto.agent.ChatMessageDTO;
import kd.ai.gai.core.domain.dto.agent.ChatSessionDTO;
import kd.ai.gai.core.domain.dto.agent.Message;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.HandlerFactory;
import kd.ai.gai.core.engine.Result;
import kd.ai.gai.core.engine.message.llmcallback.MserviceLLMCallbackMessage;
import kd.ai.gai.core.enuz.ChatMessageTypeEnum;
import kd.ai.gai.core.enuz.agent.EnableEnum;
import kd.ai.gai.core.enuz.agent.GaiFormIdEnum;
import kd.ai.gai.core.enuz.agent.RunStepStatusEnum;
import kd.ai.gai.core.service.WebSocketService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 会话服务
 */
public class ChatService {

    private static final Log logger = LogFactory.getLog(ChatService.class);

    /**
     * 智能体的模型回答用户消息：回答存为该执行的助手消息，执行结束为完成或失败
     */
    public static void startAgentChat(Context context, Message userMessage, Map<String, String> params) {
        // The skill id must be numeric; it is the primary key of the agent record.
        DynamicObject agent = BusinessDataServiceHelper.loadSingle(Long.parseLong(userMessage.getSkillId()),
                GaiFormIdEnum.GAI_AGENT.getId());
        if (agent == null) {
            // The run is ended as failed so it does not stay in progress with nothing to answer
            // it.
            RunService.endRun(userMessage.getRunId(), RunStepStatusEnum.FAILED);
            logger.info("【GPT-智能体】智能体不存在：{}，runId:{}", userMessage.getSkillId(), userMessage.getRunId());
            return;
        }
        logger.info("【GPT-智能体】开始对话，chatSessionId:{},runId:{}", context.getChatSessionId(), userMessage.getRunId());
        // The prompt is the agent's instruction, a newline, then the user's text.
        String prompt = agent.getString("instruction") + "\n" + userMessage.getContentTag();
        // Non-streaming call; answer runs in the callback, usually on another thread after this
        // method returns.
        HandlerFactory.callLlm(agent.getString("llm"), prompt, false, result -> answer(context, userMessage, result));
    }

    /**
     * 执行已结束（如已取消）时丢弃回答
     */
    private static void answer(Context context, Message userMessage, Result result) {
        // Ending the run comes first, so a run already cancelled or ended yields false and the
        // answer is dropped. Example: the user cancels before the model replies; cancel sets
        // CANCELLED, this update matches no row, and nothing is saved.
        if (!RunService.endRun(userMessage.getRunId(), result.isStatus() ? RunStepStatusEnum.COMPLETED : RunStepStatusEnum.FAILED)) {
            logger.info("【GPT-智能体】执行已结束，丢弃回答，runId:{}", userMessage.getRunId());
            return;
        }
        if (!result.isStatus()) {
            logger.info("【GPT-智能体】执行失败，runId:{},errMsg:{}", userMessage.getRunId(), result.getErrMsg());
            return;
        }
        Message message = new Message();
        message.setSessionId(userMessage.getSessionId());
        message.setRunId(userMessage.getRunId());
        message.setType(ChatMessageTypeEnum.ASSISTANT.getId());
        // String.valueOf turns a null result into the text "null".
        message.setContentTag(String.valueOf(result.getData()));
        // Enable and skill fields are copied from the user message so the answer is pushed and
        // labelled the same way.
        message.setEnable(userMessage.getEnable());
        message.setSkillId(userMessage.getSkillId());
        message.setSkillType(userMessage.getSkillType());
        message.setSkillSrc(userMessage.getSkillSrc());
        pushUserOrAssistantMessage(context, MessageService.saveMessage(context.getChatSessionId(), message));
    }

    /**
     * 会话，不存在时为 null
     */
    public static ChatSessionDTO getChatSession(String chatSessionId) {
        DynamicObject session = QueryServiceHelper.queryOne("gai_chat_session", "id",
                new QFilter[]{new QFilter("chatsessionid", "=", chatSessionId)});
        if (session == null) {
            return null;
        }
        ChatSessionDTO dto = new ChatSessionDTO();
        dto.setId(chatSessionId);
        // The chat session id is the external key and sessionId is the record's primary key, both
        // kept as strings.
        dto.setSessionId(String.valueOf(session.getLong("id")));
        return dto;
    }

    /**
     * 会话主键，会话不存在时新建
     */
    static long getOrCreateSession(String chatSessionId, String agentId) {
        ChatSessionDTO dto = getChatSession(chatSessionId);
        if (dto != null) {
            // An existing session keeps its original agent; agentId is used only when creating
            // one.
            return Long.parseLong(dto.getSessionId());
        }
        DynamicObject session = BusinessDataServiceHelper.newDynamicObject("gai_chat_session");
        session.set("chatsessionid", chatSessionId);
        session.set("agent", Long.parseLong(agentId));
        // The owner is the user of the current request.
        session.set("user", RequestContext.get().getCurrUserId());
        session.set("createtime", new Timestamp(System.currentTimeMillis()));
        SaveServiceHelper.save(new DynamicObject[]{session});
        // The id is read after save, when the record has its primary key.
        return session.getLong("id");
    }

    public static void agentCancel(String chatSessionId, long runId) {
        boolean cancelled = RunService.endRun(runId, RunStepStatusEnum.CANCELLED);
        logger.info("【GPT-智能体】取消执行，chatSessionId:{},runId:{},结果:{}", chatSessionId, runId, cancelled);
    }

    /**
     * 会话ID 转会话主键：主键 -> 会话ID
     */
    public static Map<Long, String> getSessionIdList(List<String> chatSessionIdList) {
        // Keyed by primary key; chat session ids with no record are simply missing from the map.
        Map<Long, String> idMap = new HashMap<>(chatSessionIdList.size());
        for (DynamicObject session : QueryServiceHelper.query("gai_chat_session", "id,chatsessionid",
                new QFilter[]{new QFilter("chatsessionid", "in", chatSessionIdList)})) {
            idMap.put(session.getLong("id"), session.getString("chatsessionid"));
        }
        return idMap;
    }

    /**
     * 会话的消息，按时间先后；指定开始时间时只取之后的消息
     */
    public static List<ChatMessageDTO> getChatMessageList(Collection<Long> sessionIds, Date startTime) {
        QFilter filter = new QFilter("sessionid", "in", sessionIds);
        if (startTime != null) {
            // Strictly after startTime; a message created at exactly that moment is left out.
            filter.and("createtime", ">", new Timestamp(startTime.getTime()));
        }
        return QueryServiceHelper.query("gai_chat_message", "id,sessionid,runid,type,content,createtime",
                new QFilter[]{filter}).stream().sorted(Comparator.comparingLong(o -> o.getLong("id"))).map(o -> {
                    ChatMessageDTO dto = new ChatMessageDTO();
                    dto.setId(String.valueOf(o.getLong("id")));
                    dto.setSessionId(String.valueOf(o.getLong("sessionid")));
                    dto.setRunId(String.valueOf(o.getLong("runid")));
                    dto.setType(o.getLong("type"));
                    dto.setContent(o.getString("content"));
                    dto.setCreateTime(o.getDate("createtime"));
                    return dto;
                }).collect(Collectors.toList());
    }

    /**
     * 推送消息给会话的监听方：助手页面，或开始对话时给出的回调服务
     */
    public static void pushUserOrAssistantMessage(Context context, Message message) {
        // With an assistant page in the context, the message goes over websocket and the callback
        // path is skipped; appId is sent as null.
        if (context != null && !StringUtils.isEmpty(context.getAssistantPageId())) {
            WebSocketService.pushChat(null, context.getAssistantPageId(), String.valueOf(message.getRunId()),
                    context.getRootPageId(), context.getGlobalSessionId(), context.getChatSessionId(), message.getContentTag());
            return;
        }
        // Otherwise the callback target comes from the "callBackInfo" key in the config JSON of
        // this run's user message.
        DynamicObject userMessage = QueryServiceHelper.queryOne("gai_chat_message", "config", new QFilter[]{
                new QFilter("runid", "=", message.getRunId()).and("type", "=", ChatMessageTypeEnum.USER.getId())});
        JSONObject config = userMessage == null ? null : JSON.parseObject(userMessage.getString("config"));
        MserviceLLMCallbackMessage callBackInfo = config == null ? null
                : config.getObject("callBackInfo", MserviceLLMCallbackMessage.class);
        // Pushed only when the message's enable flag equals YES and a callback is configured;
        // otherwise it is only logged.
        if (!EnableEnum.YES.getId().equals(message.getEnable()) || callBackInfo == null) {
            logger.info("【GPT-智能体】消息无需推送，runId:{}", message.getRunId());
            return;
        }
        // The run id is the key the caller uses to match the result.
        HandlerFactory.notifyCaller(callBackInfo, String.valueOf(message.getRunId()), Result.ok(message));
    }
}
