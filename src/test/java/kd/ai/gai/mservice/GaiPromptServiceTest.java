/*
 * Calls the prompt services through dispatch and through HandlerFactory, covering template
 * filling, history kept per session, async push, dynamic knowledge-repo calls, error codes and
 * licence checks. Each test inserts its own prompt row whose template uses ${name} placeholders.
 * The models here answer with ANSWER followed by the filled prompt, which makes every expected
 * answer exact. Async answers reach the receiver named by CALLBACK and are polled from
 * ServiceFactory.RECEIVED by request id or session id. Repo tests reuse the helpers in
 * GaiRagServiceTest, including its file setup.
 */
package kd.ai.gai.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.HandlerFactory;
import kd.ai.gai.core.engine.Result;
import kd.ai.gai.core.engine.message.APILLMMessage;
import kd.ai.gai.core.enuz.SLIDEENV;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.cbtest.app.mservice.ServiceFactory;

class GaiPromptServiceTest {

    private static final Map<String, String> CALLBACK = Map.of("factoryQualifiedPrefix", "kd.cbtest", "appId", "app",
            "serviceName", "Receiver", "methodName", "receive");

    /**
     * Display-name prefix every expected answer begins with.
     */
    private static final String ANSWER = "（通用对话模型）";

    /**
     * Number "T" plus the id is what the open API test looks the prompt up by. model may be null,
     * which catchBlocks uses.
     */
    private static long prompt(String content, String model) {
        long id = ORM.create().genLongId("gai_prompt");
        DB.update(DBRoute.of("aidb"), "insert into t_gai_prompt (fid, fnumber, fname, fcontent, flanguagemodel) values (?, ?, ?, ?, ?)",
                new Object[]{id, "T" + id, "测试", content, model});
        return id;
    }

    /**
     * Dispatch returns Object. These services reply with maps holding data, errCode, requestId or
     * status.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> call(String service, String method, Object... args) {
        return (Map<String, Object>) DispatchServiceHelper.invokeBizService("ai", "gai", service, method, args);
    }

    private static Map<String, Object> received(Object requestId) throws InterruptedException {
        // Polls up to 100 × 50 ms for the key, then returns that entry.
        for (int i = 0; i < 100 && !ServiceFactory.RECEIVED.containsKey(requestId); i++) {
            Thread.sleep(50);
        }
        return ServiceFactory.RECEIVED.get(requestId);
    }

    private static String repoParams(String session, long promptId, Long... repoIds) {
        // Arrays.toString of the Long varargs gives "[]" for no ids and "[1]" for one, which is a
        // valid JSON number array.
        return "{\"chatSessionId\":\"" + session + "\",\"promptId\":" + promptId + ",\"input\":\"问\",\"repoIds\":" + Arrays.toString(repoIds) + "}";
    }

    @Test
    void syncCallAnswersFromTheFilledTemplateEachCallAfresh() {
        long p = prompt("用${lang}回答：${input}", "gpt-chat");
        // The second call with new values shows that each call fills the template afresh instead
        // of reusing the first fill.
        assertEquals(ANSWER + "用英文回答：你好", call("GaiPromptService", "syncCall", p, "你好", Map.of("lang", "英文")).get("data"));
        assertEquals(ANSWER + "用法文回答：再见", call("GaiPromptService", "syncCall", p, "再见", Map.of("lang", "法文")).get("data"));
    }

    @Test
    void missingVariablesBecomeEmptyAndInputNotInTemplateIsAppended() {
        long p = prompt("${a}和${ b }", "gpt-chat");
        // ${a} is missing and becomes empty, and "${ b }" still matches b despite the spaces. The
        // template has no ${input}, so the input is appended after a newline. With a null variable
        // map both placeholders become empty.
        assertEquals(ANSWER + "和乙\n问", call("GaiPromptService", "syncCall", p, "问", Map.of("b", "乙")).get("data"));
        assertEquals(ANSWER + "和\n问", call("GaiPromptService", "syncCall", p, "问", null).get("data"));
    }

    @Test
    void historyIsKeptPerSessionNotAcrossSessions() {
        long p = prompt("${input}", "gpt-chat");
        String session = "h" + p;
        call("GaiPromptService", "syncCallUseHistoryMsg", session, p, "第一句", null);
        // The second call in the same session receives the first turn as an "对话历史" block of user
        // and assistant lines, followed by the new input.
        assertEquals(ANSWER + "对话历史：\n用户：第一句\n助手：" + ANSWER + "第一句\n第二句",
                call("GaiPromptService", "syncCallUseHistoryMsg", session, p, "第二句", null).get("data"));
        // Another session gets no history. A blank session id is refused with gai.prompt.006.
        assertEquals(ANSWER + "别的", call("GaiPromptService", "syncCallUseHistoryMsg", session + "x", p, "别的", null).get("data"));
        assertEquals("gai.prompt.006", call("GaiPromptService", "syncCallUseHistoryMsg", " ", p, "x", null).get("errCode"));
    }

    @Test
    void asyncStreamCallReturnsAtOnceAndCallerReceivesPartsJoinedInOrder() throws InterruptedException {
        long p = prompt("流式：${input}", "gpt-chat");
        // Arguments are callback, stream flag, prompt id, input and variables. The reply returns
        // at once with a requestId, and the receiver's entry under that id holds the streamed
        // parts joined in order.
        Map<String, Object> resp = call("GaiPromptService", "asyncCall", CALLBACK, true, p, "一二三四五六七八九十", null);
        assertEquals(true, resp.get("status"));
        assertEquals(ANSWER + "流式：一二三四五六七八九十", received(resp.get("requestId")).get("data"));
    }

    @Test
    void asyncHistoryAnswerReachesTheCloudNamedServiceAndItsTurnIsKept() throws InterruptedException {
        long p = prompt("${input}", "gpt-chat");
        String session = "a" + p;
        // This callback names the service by cloudId. The answer is stored under the session id,
        // and the later sync call sees the async turn in its history.
        Map<String, String> byCloud = Map.of("cloudId", "cbtest", "appId", "app", "serviceName", "Receiver", "methodName", "receive");
        call("GaiPromptService", "asyncCallUseHistoryMsg", byCloud, session, false, p, "甲", null);
        assertEquals(ANSWER + "甲", received(session).get("data"));
        assertTrue(((String) call("GaiPromptService", "syncCallUseHistoryMsg", session, p, "乙", null).get("data")).contains("用户：甲"));
    }

    @Test
    void dynamicRepoCallsNeedRepos() {
        long p = prompt("${input}", "gpt-chat");
        // Calls without repo ids are refused with gai.rag.007 in both the sync and async forms,
        // and so is an empty params string.
        assertEquals("gai.rag.007", call("GaiPromptService", "syncCallUseDynamicRepo", repoParams("r" + p, p)).get("errCode"));
        assertEquals("gai.rag.007", call("GaiPromptService", "asyncCallUseDynamicRepo", CALLBACK, repoParams("r" + p, p)).get("errCode"));
        assertEquals("gai.rag.007", call("GaiPromptService", "syncCallUseDynamicRepo", "").get("errCode"));
    }

    @Test
    void dynamicRepoCallsBringTheReposBestChunksIntoThePrompt() throws Exception {
        // Called directly because @BeforeAll only runs for GaiRagServiceTest's own class, and the
        // repo below needs its files written.
        GaiRagServiceTest.files();
        long repo = ((Number) GaiRagServiceTest.call("createRepo", GaiRagServiceTest.createJson("提示词知识库", 100000L, "qa",
                GaiRagServiceTest.VEC, GaiRagServiceTest.TEA)).get("data")).longValue();
        assertEquals("C", GaiRagServiceTest.waitDone(repo));
        long p = prompt("${input}", "gpt-chat");
        String params = "{\"chatSessionId\":\"k" + p + "\",\"promptId\":" + p + ",\"input\":\"绿茶的水温\",\"repoIds\":[" + repo + "]}";
        String answer = (String) call("GaiPromptService", "syncCallUseDynamicRepo", params).get("data");
        // The answer starts with the "已知信息" block, whose first line is the tea chunk matching the
        // green-tea question.
        assertTrue(answer.startsWith(ANSWER + "已知信息：\n绿茶用八十度的水冲泡。"), answer);
        APILLMMessage message = new APILLMMessage();
        message.setPromptId(p);
        message.setUserInput("cosine similarity");
        message.setRepoIdList(Collections.singletonList(repo));
        // With topK 1 only the best-matching vector text is inserted before the input.
        message.setUseKnowledgeTopK(1);
        assertEquals(ANSWER + "已知信息：\nVector databases rank stored vectors by cosine similarity. Indexes make search fast.\ncosine similarity",
                HandlerFactory.runHandler(Context.create(SLIDEENV.API_MSERVICE, 0L, null, null, null, null), message).getData());
    }

    @Test
    void catchBlocksKeepBizCodesAndFallBackOtherwise() {
        long noModel = prompt("${input}", null);
        // Prompt id -1 is not found, giving gai.prompt.001. A prompt with no model gives
        // gai.prompt.004 when called in sync and gai.prompt.005 when called async, including the
        // dynamic-repo async call.
        assertEquals("gai.prompt.001", call("GaiPromptService", "asyncCall", CALLBACK, false, -1L, "x", null).get("errCode"));
        assertEquals("gai.prompt.004", call("GaiPromptService", "syncCall", noModel, "x", null).get("errCode"));
        assertEquals("gai.prompt.005", call("GaiPromptService", "asyncCall", CALLBACK, false, noModel, "x", null).get("errCode"));
        assertEquals("gai.prompt.005", call("GaiPromptService", "asyncCallUseDynamicRepo", CALLBACK, repoParams("n" + noModel, noModel, 1L)).get("errCode"));
        // Malformed JSON gives gai.prompt.004, and the reply still carries a requestId.
        Map<String, Object> bad = call("GaiPromptService", "syncCallUseDynamicRepo", "{bad");
        assertEquals("gai.prompt.004", bad.get("errCode"));
        assertNotNull(bad.get("requestId"));
        long embeddingModel = prompt("${input}", "text-embedding");
        // A prompt whose model is an embedding model fails with the chat error code aicc.chat.001.
        assertEquals("aicc.chat.001", call("GaiPromptService", "syncCall", embeddingModel, "x", null).get("errCode"));
    }

    @Test
    void updatePromptIsRefusedByLicenceAfterThePromptIsFoundAndWritesNothing() {
        long p = prompt("${input}", "gpt-chat");
        // updatePrompt takes two string arguments and returns a string. A found prompt is refused
        // by the licence, and its model stays gpt-chat.
        String known = (String) DispatchServiceHelper.invokeBizService("ai", "gai", "GaiPromptService", "updatePrompt", "{}",
                "{\"promptId\":\"" + p + "\",\"llmNumber\":\"gpt-chat-pro\"}");
        assertTrue(known.contains("gai.license.001"));
        assertEquals("gpt-chat", BusinessDataServiceHelper.loadSingle(p, "gai_prompt").getString("language_model"));
        // Id -1 gives gai.prompt.002 and a non-numeric id gives gai.prompt.003. Both are checked
        // before the licence.
        assertTrue(new GaiPromptServiceImpl().updatePrompt("{}", "{\"promptId\":\"-1\"}").contains("gai.prompt.002"));
        assertTrue(new GaiPromptServiceImpl().updatePrompt("{}", "{\"promptId\":\"abc\"}").contains("gai.prompt.003"));
    }

    @Test
    void syncCenterServiceSetsThePresetPromptsModel() {
        call("GaiPromptService", "syncCenterService", "gpt-chat-pro");
        try {
            // Prompt 10001 takes the model passed in. The finally block resets it to gpt-chat, so
            // other tests that rely on it see the default.
            assertEquals("gpt-chat-pro", BusinessDataServiceHelper.loadSingle(10001L, "gai_prompt").getString("language_model"));
        } finally {
            new GaiPromptServiceImpl().syncCenterService("gpt-chat");
        }
    }

    @Test
    void openApiFindsThePromptByNumberThenTheLicenceRefuses() {
        long p = prompt("开放：${input}", "gpt-chat");
        // Unknown number NOPE gives gai.prompt.002. A known number passes the lookup and is then
        // refused by a KDBizException carrying gai.license.001.
        assertEquals("gai.prompt.002", call("GaiPromptOpenAPIService", "syncCall", false, "NOPE", "x", null).get("errCode"));
        KDBizException e = assertThrows(KDBizException.class, () -> call("GaiPromptOpenAPIService", "syncCallUseDynamicRepoTopK",
                null, false, "T" + p, "x", null, Collections.singletonList(1L), 2));
        assertEquals("gai.license.001", e.getErrorCode().getCode());
    }

    @Test
    void openApiMessageBehindTheLicenceRunsSyncAndKeepsTheTurn() {
        long p = prompt("开放：${input}", "gpt-chat");
        APILLMMessage message = new APILLMMessage();
        message.setPromptId(p);
        message.setUserInput("问");
        message.setStream(true);
        Context context = Context.create(SLIDEENV.API_MSERVICE, 0L, null, null, null, null);
        // Running the handler directly skips the licence check. With stream set, the result is
        // still returned in sync, and the context records the user turn.
        Result result = HandlerFactory.runHandler(context, message);
        assertEquals(ANSWER + "开放：问", result.getData());
        assertEquals("问", context.getTurns().get(0)[0]);
        // A second run on the same context carries that turn as history.
        assertTrue(HandlerFactory.runHandler(context, message).getData().toString().contains("用户：问"));
    }
}
