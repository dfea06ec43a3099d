/*
 * Reads and writes chat messages for external callers through string-in, string-out calls that
 * return a serialized BaseResult. getMessageList maps external chat session ids to internal
 * numeric session ids, loads their messages with an optional start-time filter, and groups them
 * back by external id. sendMsg lets an outside system add an assistant reply to an existing
 * session. It copies run and skill fields from the session's last user message, saves the reply
 * and pushes it through the session's cached Context.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.ai.gai.core.domain.dto.agent.ChatMessageDTO;
import kd.ai.gai.core.domain.dto.agent.ChatSessionDTO;
import kd.ai.gai.core.domain.dto.agent.Message;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.FlowCacheData;
import kd.ai.gai.core.enuz.ChatMessageTypeEnum;
import kd.ai.gai.core.service.agent.ChatService;
import kd.ai.gai.core.service.agent.MessageService;
import kd.ai.gai.core.trace.entity.BaseResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;

public class GaiChatServiceImpl implements GaiChatService {


    private static final Log logger = LogFactory.getLog(GaiChatServiceImpl.class);

    /**
     * 获取会话消息列表
     */
    @Override
    public String getMessageList(String requiredParams, String bizParams) {
        logger.info("getMessageList requiredParams:{}, bizParams:{}", requiredParams, bizParams);
        JSONObject bizParamsJo = JSONObject.parseObject(bizParams);
        // chatSessionIdList must be present; fastjson returns null for a missing array, and
        // toJavaList would then fail.
        List<String> chatSessionIdList = bizParamsJo.getJSONArray("chatSessionIdList").toJavaList(String.class);
        // idMap maps each internal session id to its external chat session id. Its keys drive the
        // query, and below it turns internal ids back into external ones.
        Map<Long, String> idMap = ChatService.getSessionIdList(chatSessionIdList);

        // getLongValue yields 0 when startTime is absent. Any value not above zero means no time
        // filter; for example, startTime 0 passes null.
        long startTime = bizParamsJo.getLongValue("startTime");
        JSONObject dataJo = new JSONObject();
        JSONArray listJa = new JSONArray();
        List<ChatMessageDTO> chatMessageDTOList = ChatService.getChatMessageList(idMap.keySet(),
                startTime > 0 ? new Date(startTime): null);
        // With no messages, data is an empty object with no list key, not an empty list.
        if (CollectionUtils.isNotEmpty(chatMessageDTOList)){
            JSONObject listItemJo = null;
            // Messages are grouped by their string session id, which is parsed back to long to
            // find the external id, so it must be numeric. The order of sessions in the output
            // does not follow the input list.
            Map<String, List<ChatMessageDTO>> chatMessageDTOMap = chatMessageDTOList.stream().collect(Collectors.groupingBy(ChatMessageDTO::getSessionId));
            for (Map.Entry<String, List<ChatMessageDTO>> item : chatMessageDTOMap.entrySet()){
                listItemJo = new JSONObject();
                listItemJo.put("chatSessionId", idMap.get(Long.parseLong(item.getKey())));
                listItemJo.put("messageList", item.getValue());
                listJa.add(listItemJo);
            }
            dataJo.put("list", listJa);
        }
        String result = JSONObject.toJSONString(new BaseResult(dataJo));
        logger.info("getMessageList result:{}", result);
        return result;
    }

    /**
     * 外部系统发送消息
     *
     */
    @Override
    public String sendMsg(String requiredParams, String bizParams) {
        logger.info("sendMsg requiredParams:{}, bizParams:{}", requiredParams, bizParams);
        // Starts as a success with no data, and stays that way for any type other than user or
        // assistant.
        BaseResult baseResult = new BaseResult(null);
        try {
            JSONObject bizParamsJo = JSONObject.parseObject(bizParams);
            String chatSessionId = bizParamsJo.getString("chatSessionId");
            Context context = FlowCacheData.getContext(chatSessionId);
            String content = bizParamsJo.getString("content");
            // getLong returns a Long that is unboxed here. A missing type therefore throws, and
            // the catch reports it as a failed result.
            long type = bizParamsJo.getLong("type");
            if (type == ChatMessageTypeEnum.USER.getId()) {
                baseResult = BaseResult.fail("暂不支持发送用户消息");
            } else if (type == ChatMessageTypeEnum.ASSISTANT.getId()) {
                ChatSessionDTO chatSessionDTO = ChatService.getChatSession(chatSessionId);

                // The session must already have a user message. Its run id, enable flag and skill
                // fields are copied so the reply joins that run.
                Message lastUserMessage = MessageService.getLastUserMessage(chatSessionId, null);
                Message message = new Message();
                message.setContentTag(content);
                message.setType(type);
                // The session DTO supplies the internal session id as a numeric string.
                message.setSessionId(Long.parseLong(chatSessionDTO.getSessionId()));
                message.setRunId(lastUserMessage.getRunId());
                message.setEnable(lastUserMessage.getEnable());
                message.setSkillId(lastUserMessage.getSkillId());
                message.setSkillType(lastUserMessage.getSkillType());
                message.setSkillSrc(lastUserMessage.getSkillSrc());
                // The saved message returned by the service replaces the local one before it is
                // pushed.
                message = MessageService.saveMessage(chatSessionId, message);
                ChatService.pushUserOrAssistantMessage(context, message);
            }
        }catch (Exception e){
            // Any failure, including parse errors, becomes a failed result carrying the exception
            // message instead of being thrown.
            logger.error(String.format("error : %s",e.getMessage()),e);
            baseResult = BaseResult.fail(e.getMessage());
        }

        String result = JSONObject.toJSONString(baseResult);
        logger.info("sendMsg result:{}", result);
        return result;
    }


}
