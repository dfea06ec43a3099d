/*
 * Exposes agent operations as string-in, string-out service calls. Each call parses the bizParams
 * JSON and answers with a BaseResult serialized to JSON, and a missing record is reported as a
 * failed result rather than thrown. agentStart creates or reuses a conversation Context held in
 * FlowCacheData under the chat session id, stores the user's input as a message and starts the
 * agent chat. The chatSessionId and runId it returns are what runMessage and agentCancel take to
 * read progress or stop a run. updateAgent changes the model assigned to a stored agent record.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.ai.gai.core.api.mservice.query.MsRequiredParams;
import kd.ai.gai.core.domain.dto.agent.ApiChatMessageDTO;
import kd.ai.gai.core.domain.dto.agent.ChatSessionDTO;
import kd.ai.gai.core.domain.dto.agent.Message;
import kd.ai.gai.core.domain.dto.agent.Run;
import kd.ai.gai.core.domain.vo.Skill;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.FlowCacheData;
import kd.ai.gai.core.enuz.ChatMessageTypeEnum;
import kd.ai.gai.core.enuz.SLIDEENV;
import kd.ai.gai.core.enuz.SkillSrcEnum;
import kd.ai.gai.core.enuz.agent.EnableEnum;
import kd.ai.gai.core.enuz.agent.GaiFormIdEnum;
import kd.ai.gai.core.enuz.agent.RunStepStatusEnum;
import kd.ai.gai.core.helper.GPTLicenseHelper;
import kd.ai.gai.core.service.AiccService;
import kd.ai.gai.core.service.agent.ChatService;
import kd.ai.gai.core.service.agent.MessageService;
import kd.ai.gai.core.service.agent.RunService;
import kd.ai.gai.core.trace.entity.BaseResult;
import kd.ai.gai.core.util.StrUtils;
import kd.ai.gai.pojo.agent.AgentStartParams;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 智能体服务接口
 */
public class GaiAgentServiceImpl implements GaiAgentService {


    private static final Log logger = LogFactory.getLog(GaiAgentServiceImpl.class);

    /**
     * 智能体开始对话
     */
    public String agentStart(String requiredParams, String bizParams){
        logger.info("agentStart requiredParams:{}, bizParams:{}", requiredParams, bizParams);
        // agentId stays a string and must be numeric whenever the license check runs, since
        // Long.parseLong is applied to it there.
        AgentStartParams agentStartParams = JSONObject.parseObject(bizParams, AgentStartParams.class);
        String agentId = agentStartParams.getAgentId();
        MsRequiredParams msRequiredParams = JSONObject.parseObject(requiredParams, MsRequiredParams.class);
        String chatSessionId = null;
        Context context = null;
        // A null or empty session id starts a new conversation. The fresh Context is cached under
        // its own generated session id before the license check.
        if (StringUtils.isEmpty(agentStartParams.getChatSessionId())){
            //无会话ID，说明是新会话
            context = Context.create(SLIDEENV.API_MSERVICE, 0L, null,
                    null, null, null);
            chatSessionId = context.getChatSessionId();
            FlowCacheData.putContext(chatSessionId, context);
        }else{
            //有会话ID，说明有上下文
            chatSessionId = agentStartParams.getChatSessionId();
            // The given session id must still have a cached context, because methods are called on
            // it directly below.
            context = FlowCacheData.getContext(chatSessionId);
        }
        // A license failure is returned as a failed BaseResult with the error code's message
        // instead of propagating. For a new session, the context has already been cached at that
        // point.
        if (Context.needCheckLicense(context)){
            try {
                GPTLicenseHelper.checkLic(GaiFormIdEnum.GAI_AGENT.getId(), Long.parseLong(agentId));
            } catch (KDBizException e) {
                logger.error(e.getMessage(), e);
                return JSONObject.toJSONString(BaseResult.fail(e.getErrorCode().getMessage()));
            }
        }
        // 设置当前智能体
        Skill skill = new Skill();
        // The agent becomes the context's current skill as a user-sourced AGENT skill. The same
        // Skill object is attached to the stored user message.
        skill.setId(agentId);
        skill.setType(Skill.Type.AGENT);
        skill.setSkillSrc(SkillSrcEnum.USER);
        context.setCurrentSkill(skill);
        // Writes the context back under the session id after the skill is set, for both the new
        // and the resumed branch.
        FlowCacheData.putContext(chatSessionId, context);

        // 存储用户问题
        // 回调信息、必填参数等放到config中，聊天过程中需要使用
        JSONObject configJo = new JSONObject();
        configJo.put("callBackInfo", agentStartParams.getCallBackInfo());
        configJo.put("requiredParams", msRequiredParams);
        configJo.put("slideEnv", SLIDEENV.API_MSERVICE);
        configJo.put("needPushMsg", agentStartParams.getNeedPushMsg());

        // The message is stored with enable YES only when pushing was requested. Its run id is
        // what the caller polls with later.
        Message userMessage = MessageService.insertMessage(context.getChatSessionId(),
                agentStartParams.getInput(), configJo.toJSONString(), skill, ChatMessageTypeEnum.USER,
                agentStartParams.getNeedPushMsg() ? EnableEnum.YES : EnableEnum.NO);

        // 启动智能体对话
        ChatService.startAgentChat(context, userMessage, null);

        //返回数据
        JSONObject dataJo = new JSONObject();
        dataJo.put("chatSessionId", chatSessionId);
        // runId is returned as a string, and runMessage and agentCancel parse it back with
        // Long.parseLong.
        dataJo.put("runId", String.valueOf(userMessage.getRunId()));
        String result = JSONObject.toJSONString(new BaseResult(dataJo));
        logger.info("agentStart result:{}", result);
        return result;
    }

    /**
     * 获取执行过程数据
     */
    public String runMessage(String requiredParams, String bizParams){
        logger.info("runMessage requiredParams:{}, bizParams:{}", requiredParams, bizParams);
        JSONObject bizParamsJo = JSONObject.parseObject(bizParams);
        // runId arrives as a string field. If it is missing or non-numeric, Long.parseLong throws
        // NumberFormatException.
        long runId = Long.parseLong(bizParamsJo.getString("runId"));
        ApiChatMessageDTO apiChatMessageDTO = MessageService.getAssistantMessage(runId);
        // A run with no assistant message yields a failed result rather than an exception.
        if (apiChatMessageDTO == null){
            return JSONObject.toJSONString(BaseResult.fail(String.format("执行消息:%s不存在", runId)));
        }

        // 组装数据返回
        String result = JSONObject.toJSONString(new BaseResult(apiChatMessageDTO));
        logger.info("runMessage result:{}", result);
        return result;
    }


    /**
     * 取消智能体执行
     */
    public String agentCancel(String requiredParams, String bizParams){
        logger.info("agentCancel requiredParams:{}, bizParams:{}", requiredParams, bizParams);
        JSONObject bizParamsJo = JSONObject.parseObject(bizParams);
        long runId = Long.parseLong(bizParamsJo.getString("runId"));
        Run run = RunService.getRunById(runId);
        JSONObject dataJo = new JSONObject();
        if (run != null){
            // Only a run not yet in an end status can be cancelled. A finished run gives a failed
            // result.
            if (!RunStepStatusEnum.isEndStatus(run.getRunStatus())){
                ChatSessionDTO chatSessionDTO = ChatService.getChatSession(run.getSessionId());
                // Cancels using the id of the chat session found through the run's session id. The
                // response then reports CANCELLED without reading the run status again.
                ChatService.agentCancel(chatSessionDTO.getId(), runId);
                dataJo.put("runStatus", RunStepStatusEnum.CANCELLED.getId());
                dataJo.put("runId", String.valueOf(run.getRunId()));
                String result = JSONObject.toJSONString(new BaseResult(dataJo));
                logger.info("runMessage result:{}", result);
                return result;
            }else{
                return JSONObject.toJSONString(BaseResult.fail("执行已结束，不支持取消"));
            }
        }else{
            return JSONObject.toJSONString(BaseResult.fail(String.format("执行记录:%s不存在", runId)));
        }
    }

    /**
     * 修改智能体
     */
    public String updateAgent(String requiredParams, String bizParams){
        logger.info("updateAgent requiredParams:{}, bizParams:{}", requiredParams, bizParams);
        JSONObject bizParamsJo = JSONObject.parseObject(bizParams);
        long agentId = Long.parseLong(bizParamsJo.getString("agentId"));
        // llmNumber must be present, because equals is called on it in the loop below.
        String llmNumber = bizParamsJo.getString("llmNumber");
        // 主键查询智能体
        DynamicObject agentDo = BusinessDataServiceHelper.loadSingle(agentId, GaiFormIdEnum.GAI_AGENT.getId());
        if (agentDo != null){
            //组装数据，持久化
            agentDo.set("llm", llmNumber);
            List<Map<String, Object>> serviceList = AiccService.getLlmList();
            for (Map<String, Object> service : serviceList) {
                // The first service whose number matches supplies the display name.
                if (llmNumber.equals(service.get("number"))) {
                    agentDo.set("llmname", service.get("name"));
                    break; // 找到匹配项后，跳出循环
                }
            }
            SaveServiceHelper.save(new DynamicObject[]{agentDo});

            JSONObject dataJo = new JSONObject();
            // The primary key is cast to Long, so the agent entity's key must be a long.
            dataJo.put("agentId", StrUtils.longAsString((Long) agentDo.getPkValue()));
            dataJo.put("llmNumber", llmNumber);
            String result = JSONObject.toJSONString(new BaseResult(dataJo));
            logger.info("updateAgent result:{}", result);
            return result;

        }else{
            // An unknown agent id yields a failed result, and nothing is saved.
            return JSONObject.toJSONString(BaseResult.fail(String.format("智能体:%s不存在", agentId)));
        }
    }


}
