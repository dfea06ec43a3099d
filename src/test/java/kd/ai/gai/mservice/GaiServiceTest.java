/*
 * Exercises the side-bar methods of GaiService against the shared database and the messages pushed
 * to pages. Each test opens an assistant page by caching a Context under its chat session id,
 * calls the service, then polls the messages pushed to the assistant page (root id plus -a) and
 * checks their content and config. Flows are inserted directly as t_gai_process rows pointing at
 * t_gai_prompt rows whose model is gpt-chat. The answers checked below are that model's name in
 * brackets followed by the filled prompt.
 */
package kd.ai.gai.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.Errors;
import kd.ai.gai.core.engine.FlowCacheData;
import kd.ai.gai.core.enuz.SLIDEENV;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.websocket.WebSocketServiceHelper;

class GaiServiceTest {

    private final GaiService service = new GaiServiceImpl();

    /**
     * 流程及其提示词，返回流程ID
     */
    private static long process(String number, String template) {
        long promptId = ORM.create().genLongId("gai_prompt");
        DB.update(DBRoute.of("aidb"), "insert into t_gai_prompt (fid, fnumber, fcontent, flanguagemodel) values (?, ?, ?, ?)",
                new Object[]{promptId, "P" + promptId, template, "gpt-chat"});
        long id = ORM.create().genLongId("gai_process");
        // The flow number is the given prefix followed by the flow's own id, for example N plus
        // the id, so a test can later ask for the flow by that number.
        DB.update(DBRoute.of("aidb"), "insert into t_gai_process (fid, fnumber, fprompt) values (?, ?, ?)",
                new Object[]{id, number + id, promptId});
        return id;
    }

    /**
     * 按页面打开的方式建立会话上下文，返回根页面ID（助手页面ID 为其加 -a）
     */
    private static String openPage() {
        // The root id carries a generated id so that tests sharing the message store do not read
        // one another's pages.
        String root = "root-" + ORM.create().genLongId("page");
        Context context = Context.create(SLIDEENV.API_MSERVICE, 0L, null, root, root + "-a", "global");
        // Without this cached context the service cannot find a session for the page; the last
        // test shows an uncached page failing with MSERVICE_NO_CHAT_SESSION_ID.
        FlowCacheData.putContext(context.getChatSessionId(), context);
        return root;
    }

    /**
     * Polls up to 100 times, 50 ms apart (about five seconds), until at least count messages have
     * arrived. It then parses every message of the page, not just count of them, so a later call
     * sees the earlier ones first. On timeout it returns what it has, and the caller's get fails
     * with an index error instead of hanging.
     */
    private static List<JSONObject> page(String root, int count) throws InterruptedException {
        for (int i = 0; i < 100 && WebSocketServiceHelper.getMessages(root + "-a").size() < count; i++) {
            Thread.sleep(50);
        }
        return WebSocketServiceHelper.getMessages(root + "-a").stream().map(JSONObject::parseObject).collect(java.util.stream.Collectors.toList());
    }

    @Test
    void selectProcessPushesTheChatThenTheChangedConfig() throws InterruptedException {
        String root = openPage();
        service.selectProcessInSideBar(42L, root, "为你切换到报销流程");
        // The chat message comes first and the config change second; the indexes below depend on
        // that order.
        List<JSONObject> messages = page(root, 2);
        assertEquals("为你切换到报销流程", messages.get(0).getString("content"));
        JSONObject config = messages.get(1).getJSONObject("config");
        // The process id comes back in the config as a string, not a number.
        assertEquals("42", config.getString("selectedProcessId"));
        assertEquals(true, config.getBoolean("switchSide"));
        assertEquals(false, config.getBoolean("userAgree"));
    }

    @Test
    void startProcessRunsItsPromptWithParamsAndInputAndPushesTheAnswer() throws InterruptedException {
        String root = openPage();
        long id = process("S", "办理${item}：${input}");
        service.startProcessInSideBar(id, root, Map.of("item", "报销"));
        // No input is given, so the ${input} placeholder is left empty and the answer ends at the
        // colon.
        assertEquals("（通用对话模型）办理报销：", page(root, 1).get(0).getString("content"));
        service.startProcessInSideBar(id, root, Map.of("item", "请假"), "三天");
        // Messages accumulate on the page, so the second answer is at index 1 and the first call's
        // answer is still at index 0.
        String second = page(root, 2).get(1).getString("content");
        assertTrue(second.endsWith("办理请假：三天"), second);
    }

    @Test
    void sideBarInitStartsByNumberBeforeIdAndWritesTheSelectedProcessId() throws InterruptedException {
        String root = openPage();
        long byNumber = process("N", "按编码启动");
        long byId = process("I", "按ID启动");
        JSONObject init = new JSONObject();
        init.put("startProcessNumber", "N" + byNumber);
        init.put("startProcessId", String.valueOf(byId));
        init.put("selectedProcessNumber", "I" + byId);
        service.sideBarInit(root, init.toJSONString());
        List<JSONObject> messages = page(root, 2);
        // The chat and config messages are picked by type, because this test does not rely on
        // their order.
        JSONObject config = messages.stream().filter(m -> "changeConfig".equals(m.getString("type"))).findFirst().get();
        // Although the flow started by number is the one that runs (see the chat below), the
        // config still carries the given startProcessId. selectedProcessNumber is resolved to that
        // flow's id.
        assertEquals(String.valueOf(byId), config.getJSONObject("config").getString("startProcessId"));
        assertEquals(String.valueOf(byId), config.getJSONObject("config").getString("selectedProcessId"));
        JSONObject chat = messages.stream().filter(m -> "chat".equals(m.getString("type"))).findFirst().get();
        assertEquals("（通用对话模型）按编码启动", chat.getString("content"));
    }

    @Test
    void aMissingRootPageAnUnknownOneAndAnEmptyConfigGiveTheirErrors() {
        String root = openPage();
        // The empty root page id is rejected even though the config "{}" is valid, so this check
        // comes first.
        assertEquals(Errors.MSERVICE_NO_ROOT_PAGE_ID, assertThrows(KDBizException.class,
                () -> service.sideBarInit("", "{}")).getErrorCode());
        assertEquals(Errors.MSERVICE_NO_CHAT_SESSION_ID, assertThrows(KDBizException.class,
                () -> service.startProcessInSideBar(1L, "no-such-page", null)).getErrorCode());
        // With a known page, an empty config string fails with the general M_SERVICE_ERROR.
        assertEquals(Errors.M_SERVICE_ERROR, assertThrows(KDBizException.class,
                () -> service.sideBarInit(root, "")).getErrorCode());
    }
}
