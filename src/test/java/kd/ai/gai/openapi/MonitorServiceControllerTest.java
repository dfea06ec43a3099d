/*
 * Checks that MonitorServiceController stores step and event logs and reads step logs back by chat
 * session. Logs are saved through the controller, whose answer carries the log's session id. They
 * are read back through queryStepLogsByChatSessionId or straight from t_gai_event_log. Sessions
 * are random UUIDs, so rows left in the same database by other runs do not change the counts.
 */
package kd.ai.gai.openapi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.UUID;

import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.Test;

import kd.ai.gai.core.trace.entity.EventLog;
import kd.ai.gai.core.trace.entity.StepLog;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

class MonitorServiceControllerTest {

    private final MonitorServiceController controller = new MonitorServiceController();

    private String saveStep(String session, String name) {
        StepLog log = new StepLog();
        log.setChatSessionId(session);
        log.setStepName(name);
        log.setContent(name + " content");
        // Returns the session id from the saved log in the controller's answer. That is the given
        // id, or a generated one when none was given.
        return controller.saveStepLog(log).getData().getChatSessionId();
    }

    @Test
    void stepLogsComeBackBySession() {
        String s1 = UUID.randomUUID().toString();
        String s2 = UUID.randomUUID().toString();
        assertEquals(s1, saveStep(s1, "a"));
        saveStep(s2, "c");
        // Logs a, c and b are saved across two sessions. s1 must then return only a and b, with b
        // at index 1, so step logs come back in save order.
        saveStep(s1, "b");
        JSONObject data = controller.queryStepLogsByChatSessionId(s1).getData();
        assertEquals(2, data.getJSONArray("stepLogs").size());
        assertEquals("b content", data.getJSONArray("stepLogs").getJSONObject(1).getString("content"));
        assertEquals(1, controller.queryStepLogsByChatSessionId(s2).getData().getJSONArray("stepLogs").size());
    }

    @Test
    void logsWithoutSessionGetAGeneratedOne() {
        EventLog event = new EventLog();
        event.setEventName("open");
        event.setContent("opened");
        String generated = controller.saveEventLog(event).getData().getChatSessionId();
        // A log without a session gets a generated id of 32 lowercase hex characters, and the row
        // is stored under it.
        assertTrue(generated.matches("[0-9a-f]{32}"));
        assertEquals(List.of("open", "opened"), DB.query(DBRoute.of("aidb"), "select feventname, fcontent from t_gai_event_log"
                + " where fchatsessionid = ?", new Object[]{generated}, rs -> rs.next() ? List.of(rs.getString(1), rs.getString(2)) : null));

        // An empty string counts as no session, just as a missing one does.
        String stepSession = saveStep("", "x");
        assertEquals(32, stepSession.length());
        assertEquals("x", controller.queryStepLogsByChatSessionId(stepSession).getData()
                .getJSONArray("stepLogs").getJSONObject(0).getString("stepName"));
    }
}
