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
import kd.ai.gai.core.enuz.ChatMessageTypeEnum;
import kd.ai.gai.core.enuz.agent.EnableEnum;
import kd.ai.gai.core.enuz.agent.RunStepStatusEnum;
import kd.ai.gai.core.service.WebSocketService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 会话服务
 */
public class ChatService {

    private static final Log logger = LogFactory.getLog(ChatService.class);

    public static void startAgentChat(Context context, Message userMessage, Map<String, String> params) {
        throw new UnsupportedOperationException("Agents and chat: start, follow, cancel and update agents; session messages");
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
        dto.setSessionId(String.valueOf(session.getLong("id")));
        return dto;
    }

    /**
     * 会话主键，会话不存在时新建
     */
    static long getOrCreateSession(String chatSessionId, String agentId) {
        ChatSessionDTO dto = getChatSession(chatSessionId);
        if (dto != null) {
            return Long.parseLong(dto.getSessionId());
        }
        DynamicObject session = BusinessDataServiceHelper.newDynamicObject("gai_chat_session");
        session.set("chatsessionid", chatSessionId);
        session.set("agent", Long.parseLong(agentId));
        session.set("user", RequestContext.get().getCurrUserId());
        session.set("createtime", new Timestamp(System.currentTimeMillis()));
        SaveServiceHelper.save(new DynamicObject[]{session});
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
        if (context != null && !StringUtils.isEmpty(context.getAssistantPageId())) {
            WebSocketService.pushChat(null, context.getAssistantPageId(), String.valueOf(message.getRunId()),
                    context.getRootPageId(), context.getGlobalSessionId(), context.getChatSessionId(), message.getContentTag());
            return;
        }
        DynamicObject userMessage = QueryServiceHelper.queryOne("gai_chat_message", "config", new QFilter[]{
                new QFilter("runid", "=", message.getRunId()).and("type", "=", ChatMessageTypeEnum.USER.getId())});
        JSONObject config = userMessage == null ? null : JSON.parseObject(userMessage.getString("config"));
        Map<String, String> callBackInfo = config == null ? null : config.getObject("callBackInfo", Map.class);
        if (!EnableEnum.YES.getId().equals(message.getEnable()) || callBackInfo == null) {
            logger.info("【GPT-智能体】消息无需推送，runId:{}", message.getRunId());
            return;
        }
        DispatchServiceHelper.invokeBizService(callBackInfo.get("cloudId"), callBackInfo.get("appId"),
                callBackInfo.get("serviceName"), callBackInfo.get("methodName"), JSON.toJSONString(message));
    }
}
