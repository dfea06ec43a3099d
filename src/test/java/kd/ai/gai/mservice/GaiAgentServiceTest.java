/*
 * Drives the agent and chat microservices through the dispatch helper against the "aidb" database,
 * checking licence refusal, answered runs, cancelling, model updates and human replies. Each test
 * inserts its own agent row through agent(), so no test depends on rows made by another. Messages
 * carry the CALLBACK info, and pushed answers are read from ServiceFactory.RECEIVED under the run
 * id. runMessage and pushed poll because runs finish on another thread. Each waits at most 100
 * tries of 50 ms, about five seconds.
 */
package kd.ai.gai.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.ai.gai.core.domain.dto.agent.Message;
import kd.ai.gai.core.domain.vo.Skill;
import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.FlowCacheData;
import kd.ai.gai.core.enuz.ChatMessageTypeEnum;
import kd.ai.gai.core.enuz.SLIDEENV;
import kd.ai.gai.core.enuz.SkillSrcEnum;
import kd.ai.gai.core.enuz.agent.EnableEnum;
import kd.ai.gai.core.enuz.agent.RunStepStatusEnum;
import kd.ai.gai.core.service.agent.ChatService;
import kd.ai.gai.core.service.agent.MessageService;
import kd.ai.gai.core.service.agent.RunService;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.cbtest.app.mservice.ServiceFactory;

class GaiAgentServiceTest {

    private static final String CALLBACK = "{\"callBackInfo\":{\"factoryQualifiedPrefix\":\"kd.cbtest\",\"appId\":\"app\","
            + "\"serviceName\":\"Receiver\",\"methodName\":\"receive\"}}";

    private static long agent() {
        long id = ORM.create().genLongId("gai_agent");
        DB.update(DBRoute.of("aidb"), "insert into t_gai_agent (fid, fnumber, finstruction, fllm) values (?, ?, ?, ?)",
                new Object[]{id, "A" + id, "你是助理。", "gpt-chat"});
        return id;
    }

    /**
     * Passes "{}" as the first argument and bizParams as the second, then parses the string reply
     * as JSON. In these tests code "0" marks success and "1" a refusal or failure.
     */
    private static JSONObject call(String service, String method, String bizParams) {
        return JSONObject.parseObject((String) DispatchServiceHelper.invokeBizService("ai", "gai", service, method, "{}", bizParams));
    }

    /**
     * A user-sourced agent skill whose id is the agent id as a string, as insertMessage and the
     * context expect.
     */
    private static Skill skill(long agentId) {
        Skill skill = new Skill();
        skill.setId(String.valueOf(agentId));
        skill.setType(Skill.Type.AGENT);
        skill.setSkillSrc(SkillSrcEnum.USER);
        return skill;
    }

    private static Message userMessage(String session, long agentId, String input) {
        // The returned Message carries the run id that later cancel, push and lookup calls use.
        return MessageService.insertMessage(session, input, CALLBACK, skill(agentId), ChatMessageTypeEnum.USER, EnableEnum.YES);
    }

    private static JSONObject runMessage(long runId) throws InterruptedException {
        JSONObject result = null;
        // The condition sees a null result first, so runMessage is called at least once. The loop
        // stops on code "0" or after 100 tries, and on timeout it returns the last non-success
        // reply, which the caller's assertions then reject.
        for (int i = 0; i < 100 && (result == null || !"0".equals(result.getString("code"))); i++) {
            Thread.sleep(50);
            result = call("GaiAgentService", "runMessage", "{\"runId\":\"" + runId + "\"}");
        }
        return result;
    }

    private static Map<?, ?> pushed(long runId) throws InterruptedException {
        // Waits until the receiver has stored an entry under the run id as a string, then returns
        // that entry's "data" map.
        for (int i = 0; i < 100 && !ServiceFactory.RECEIVED.containsKey(String.valueOf(runId)); i++) {
            Thread.sleep(50);
        }
        return (Map<?, ?>) ServiceFactory.RECEIVED.get(String.valueOf(runId)).get("data");
    }

    @Test
    void agentStartEndsInTheLicenceRefusal() {
        // Starting with only agentId and input ends in the licence refusal: code "1" and the
        // message asserted below.
        JSONObject result = call("GaiAgentService", "agentStart", "{\"agentId\":\"" + agent() + "\",\"input\":\"你好\"}");
        assertEquals("1", result.getString("code"));
        assertEquals("当前功能未获得许可，请联系管理员购买", result.getString("message"));
    }

    @Test
    void behindTheLicenceTheAgentModelAnswersTheUserMessageUnderItsRun() throws InterruptedException {
        long agentId = agent();
        // 继续的会话：其智能体已由获许可的启动选定，不再校验许可
        Context context = Context.create(SLIDEENV.API_MSERVICE, 0L, null, null, null, null);
        context.setCurrentSkill(skill(agentId));
        FlowCacheData.putContext(context.getChatSessionId(), context);
        JSONObject data = call("GaiAgentService", "agentStart", "{\"agentId\":\"" + agentId + "\",\"chatSessionId\":\""
                + context.getChatSessionId() + "\",\"input\":\"报销流程？\",\"needPushMsg\":true," + CALLBACK.substring(1)).getJSONObject("data");
        long runId = data.getLongValue("runId");
        assertEquals(context.getChatSessionId(), data.getString("chatSessionId"));
        // Expected content is the model's display name in brackets, then the agent instruction, a
        // newline and the user input.
        assertEquals("（通用对话模型）你是助理。\n报销流程？", runMessage(runId).getJSONObject("data").getString("content"));
        assertEquals(RunStepStatusEnum.COMPLETED.getId(), RunService.getRunById(runId).getRunStatus());
        assertEquals("（通用对话模型）你是助理。\n报销流程？", pushed(runId).get("contentTag"));
        // No run has id 1 here, so runMessage reports code "1".
        assertEquals("1", call("GaiAgentService", "runMessage", "{\"runId\":\"1\"}").getString("code"));
    }

    @Test
    void onlyARunNotYetEndedCanBeCancelledAndALateAnswerIsDropped() throws InterruptedException {
        long agentId = agent();
        Message message = userMessage("c" + agentId, agentId, "问");
        String biz = "{\"runId\":\"" + message.getRunId() + "\"}";
        // The first cancel of the open run returns CANCELLED. Repeating it on the now-ended run
        // gives "1", and so does the unknown run id 2.
        assertEquals(RunStepStatusEnum.CANCELLED.getId(), call("GaiAgentService", "agentCancel", biz).getJSONObject("data").getString("runStatus"));
        assertEquals("1", call("GaiAgentService", "agentCancel", biz).getString("code"));
        assertEquals("1", call("GaiAgentService", "agentCancel", "{\"runId\":\"2\"}").getString("code"));
        // Starts the cancelled run's chat anyway, and the 300 ms sleep gives the async model time
        // to answer. The checks after it show that no assistant message was stored and the run
        // stays CANCELLED, so a late answer is dropped.
        ChatService.startAgentChat(Context.create(SLIDEENV.API_MSERVICE, 0L, null, null, null, null), message, null);
        Thread.sleep(300);
        assertNull(MessageService.getAssistantMessage(message.getRunId()));
        assertEquals(RunStepStatusEnum.CANCELLED.getId(), RunService.getRunById(message.getRunId()).getRunStatus());
        // FAILED counts as an end status and IN_PROGRESS does not.
        assertTrue(RunStepStatusEnum.isEndStatus(RunStepStatusEnum.FAILED.getId()));
        assertFalse(RunStepStatusEnum.isEndStatus(RunStepStatusEnum.IN_PROGRESS.getId()));
    }

    @Test
    void updateAgentStoresEachModelWithItsName() {
        long agentId = agent();
        // Switching to the pro model and back checks that each update overwrites both the model
        // number and its display name.
        for (String[] llm : new String[][]{{"gpt-chat-pro", "通用对话模型增强版"}, {"gpt-chat", "通用对话模型"}}) {
            call("GaiAgentService", "updateAgent", "{\"agentId\":\"" + agentId + "\",\"llmNumber\":\"" + llm[0] + "\"}");
            Map<?, ?> row = DB.query(DBRoute.of("aidb"), "select fllm, fllmname from t_gai_agent where fid = ?", new Object[]{agentId},
                    rs -> rs.next() ? Map.of(rs.getString(1), rs.getString(2)) : null);
            assertEquals(Map.of(llm[0], llm[1]), row);
        }
        // Agent id 3 is not found, so updateAgent answers "1".
        assertEquals("1", call("GaiAgentService", "updateAgent", "{\"agentId\":\"3\",\"llmNumber\":\"gpt-chat\"}").getString("code"));
    }

    @Test
    void sendMsgStoresAndPushesAssistantTextsOnlyAndMessageListsFollowSessionsAndStartTime() throws InterruptedException {
        long agentId = agent();
        Message first = userMessage("m1-" + agentId, agentId, "一");
        userMessage("m2-" + agentId, agentId, "二");
        Thread.sleep(20);
        long startTime = System.currentTimeMillis();
        Thread.sleep(20);
        // sendMsg refuses type 1 with "1" and accepts type 2. The accepted text is pushed under
        // the run id of the session's user message.
        assertEquals("1", call("GaiChatService", "sendMsg", "{\"chatSessionId\":\"m1-" + agentId + "\",\"content\":\"x\",\"type\":1}").getString("code"));
        assertEquals("0", call("GaiChatService", "sendMsg", "{\"chatSessionId\":\"m1-" + agentId + "\",\"content\":\"人工回复\",\"type\":2}").getString("code"));
        assertEquals("人工回复", pushed(first.getRunId()).get("contentTag"));

        String lists = "{\"chatSessionIdList\":[\"m1-" + agentId + "\",\"m2-" + agentId + "\"]";
        // Without startTime both sessions come back. With it, only the m1 session is listed, and
        // its first message is the human reply.
        JSONArray all = call("GaiChatService", "getMessageList", lists + "}").getJSONObject("data").getJSONArray("list");
        assertEquals(2, all.size());
        JSONArray newer = call("GaiChatService", "getMessageList", lists + ",\"startTime\":" + startTime + "}")
                .getJSONObject("data").getJSONArray("list");
        assertEquals(1, newer.size());
        assertEquals("m1-" + agentId, newer.getJSONObject(0).getString("chatSessionId"));
        assertEquals("人工回复", newer.getJSONObject(0).getJSONArray("messageList").getJSONObject(0).getString("content"));
    }
}
