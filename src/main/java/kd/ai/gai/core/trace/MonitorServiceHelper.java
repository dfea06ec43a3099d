/*
 * Stores chat-session trace records and reads them back. saveStepLog and saveEventLog both
 * delegate to insert and differ only in the table and name column they pass. insert writes one row
 * into the aidb route with a generated id and the current time. Each save then returns a result
 * that carries only the session id. queryStepLogsByChatSessionId selects a session's step rows
 * ordered by fid and wraps them, with the session id, in an insertion-ordered JSON object.
 */
package kd.ai.gai.core.trace;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.sql.Timestamp;

import kd.ai.gai.core.trace.entity.EventLog;
import kd.ai.gai.core.trace.entity.EventLogResult;
import kd.ai.gai.core.trace.entity.StepLog;
import kd.ai.gai.core.trace.entity.StepLogResult;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;

/**
 * 监控日志
 */
public class MonitorServiceHelper {

    private static final Log logger = LogFactory.getLog(MonitorServiceHelper.class);

    public static StepLogResult saveStepLog(StepLog stepLog) {
        // The step name is stored in the fstepname column of t_gai_step_log; the returned result
        // echoes the session id but not the new row id.
        insert("gai_step_log", "fstepname", stepLog.getChatSessionId(), stepLog.getStepName(), stepLog.getContent());
        StepLogResult result = new StepLogResult();
        result.setChatSessionId(stepLog.getChatSessionId());
        return result;
    }

    public static EventLogResult saveEventLog(EventLog eventLog) {
        insert("gai_event_log", "feventname", eventLog.getChatSessionId(), eventLog.getEventName(), eventLog.getContent());
        EventLogResult result = new EventLogResult();
        result.setChatSessionId(eventLog.getChatSessionId());
        return result;
    }

    /**
     * 会话的全部 Step 日志，按保存顺序
     */
    public static JSONObject queryStepLogsByChatSessionId(String chatSessionId) {
        // A session with no steps yields an empty array; a null id matches no rows, because
        // fchatsessionid = NULL is never true in SQL.
        JSONArray stepLogs = DB.query(DBRoute.of("aidb"), "select fstepname, fcontent, fcreatetime from t_gai_step_log"
                + " where fchatsessionid = ? order by fid", new Object[]{chatSessionId}, rs -> {
            JSONArray rows = new JSONArray();
            while (rs.next()) {
                // Passing true makes the fastjson object keep insertion order, so each row
                // serializes as stepName, content, createTime.
                JSONObject row = new JSONObject(true);
                row.put("stepName", rs.getString(1));
                row.put("content", rs.getString(2));
                row.put("createTime", rs.getTimestamp(3));
                rows.add(row);
            }
            return rows;
        });
        JSONObject data = new JSONObject(true);
        data.put("chatSessionId", chatSessionId);
        data.put("stepLogs", stepLogs);
        return data;
    }

    /**
     * entity is used both as the table suffix (t_ + entity) and as the key for genLongId; the two
     * callers pass gai_step_log and gai_event_log.
     */
    private static void insert(String entity, String nameColumn, String chatSessionId, String name, String content) {
        logger.info("【GPT-监控日志】保存 {} 会话:{} 名称:{}", entity, chatSessionId, name);
        // fcreatetime is the server clock at the moment of insert, not any value taken from the
        // log object.
        DB.update(DBRoute.of("aidb"), "insert into t_" + entity + " (fid, fchatsessionid, " + nameColumn
                + ", fcontent, fcreatetime) values (?, ?, ?, ?, ?)", new Object[]{ORM.create().genLongId(entity),
                chatSessionId, name, content, new Timestamp(System.currentTimeMillis())});
    }
}
