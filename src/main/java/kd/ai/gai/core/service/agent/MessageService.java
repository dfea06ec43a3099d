/*
 * Writes and reads agent chat messages in gai_chat_message. insertMessage finds or creates the
 * session, opens a new run and stores the message. saveMessage is the single write path, shared
 * with the agent answer flow, and it sets the stored id back on the Message. Reads look up a run's
 * assistant reply or the most recent user message, optionally limited to one run.
 */
package kd.ai.gai.core.service.agent;

import java.sql.Timestamp;
import java.util.Comparator;

import kd.ai.gai.core.domain.dto.agent.ApiChatMessageDTO;
import kd.ai.gai.core.domain.dto.agent.Message;
import kd.ai.gai.core.domain.vo.Skill;
import kd.ai.gai.core.enuz.ChatMessageTypeEnum;
import kd.ai.gai.core.enuz.agent.EnableEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 会话消息服务
 */
public class MessageService {

    private static final Log logger = LogFactory.getLog(MessageService.class);

    /**
     * Must list every field toMessage reads.
     */
    private static final String MESSAGE_FIELDS = "id,sessionid,runid,type,content,enable,skillid,skilltype,skillsrc,config";

    /**
     * 存储消息并开启新的执行，会话不存在时新建
     */
    public static Message insertMessage(String chatSessionId, String content, String config, Skill skill,
                                        ChatMessageTypeEnum type, EnableEnum enable) {
        // The skill id serves as the agent id when a session is created.
        long sessionId = ChatService.getOrCreateSession(chatSessionId, skill.getId());
        Message message = new Message();
        message.setSessionId(sessionId);
        // Every inserted message opens its own run, created in progress before the message is
        // saved.
        message.setRunId(RunService.createRun(sessionId));
        message.setType(type.getId());
        message.setContentTag(content);
        message.setConfig(config);
        message.setEnable(enable.getId());
        message.setSkillId(skill.getId());
        // Skill type and source are stored as enum names.
        message.setSkillType(skill.getType().name());
        message.setSkillSrc(skill.getSkillSrc().name());
        return saveMessage(chatSessionId, message);
    }

    /**
     * 执行的助手消息，未回复时为 null
     */
    public static ApiChatMessageDTO getAssistantMessage(long runId) {
        // Found by run and assistant type; a run still being answered has no such row yet, so the
        // result is null.
        DynamicObject msg = QueryServiceHelper.queryOne("gai_chat_message", "content", new QFilter[]{
                new QFilter("runid", "=", runId).and("type", "=", ChatMessageTypeEnum.ASSISTANT.getId())});
        if (msg == null) {
            return null;
        }
        ApiChatMessageDTO dto = new ApiChatMessageDTO();
        dto.setRunId(String.valueOf(runId));
        dto.setContent(msg.getString("content"));
        return dto;
    }

    /**
     * 会话（指定执行时为该执行）的最后一条用户消息
     */
    public static Message getLastUserMessage(String chatSessionId, Long runId) {
        // The chat session id is resolved to the session primary key through
        // ChatService.getChatSession.
        QFilter filter = new QFilter("sessionid", "=", Long.parseLong(ChatService.getChatSession(chatSessionId).getSessionId()))
                .and("type", "=", ChatMessageTypeEnum.USER.getId());
        if (runId != null) {
            filter.and("runid", "=", runId);
        }
        return QueryServiceHelper.query("gai_chat_message", MESSAGE_FIELDS, new QFilter[]{filter}).stream()
                .max(Comparator.comparingLong(o -> o.getLong("id"))).map(MessageService::toMessage).orElse(null);
    }

    public static Message saveMessage(String chatSessionId, Message message) {
        DynamicObject msg = BusinessDataServiceHelper.newDynamicObject("gai_chat_message");
        msg.set("sessionid", message.getSessionId());
        msg.set("runid", message.getRunId());
        msg.set("type", message.getType());
        msg.set("content", message.getContentTag());
        msg.set("enable", message.getEnable());
        msg.set("skillid", message.getSkillId());
        msg.set("skilltype", message.getSkillType());
        msg.set("skillsrc", message.getSkillSrc());
        msg.set("config", message.getConfig());
        // createtime is the server clock at save time; it is what the startTime filter in
        // ChatService compares against.
        msg.set("createtime", new Timestamp(System.currentTimeMillis()));
        SaveServiceHelper.save(new DynamicObject[]{msg});
        // The id is available only after save, and is set on the same Message object that is
        // returned.
        message.setId(msg.getLong("id"));
        logger.info("【GPT-智能体】保存消息，chatSessionId:{},runId:{},messageId:{}", chatSessionId, message.getRunId(), message.getId());
        return message;
    }

    /**
     * Maps the same fields saveMessage writes, except createtime.
     */
    private static Message toMessage(DynamicObject msg) {
        Message message = new Message();
        message.setId(msg.getLong("id"));
        message.setSessionId(msg.getLong("sessionid"));
        message.setRunId(msg.getLong("runid"));
        message.setType(msg.getLong("type"));
        message.setContentTag(msg.getString("content"));
        message.setEnable(msg.getString("enable"));
        message.setSkillId(msg.getString("skillid"));
        message.setSkillType(msg.getString("skilltype"));
        message.setSkillSrc(msg.getString("skillsrc"));
        message.setConfig(msg.getString("config"));
        return message;
    }
}
