/*
 * Tracks the status of agent runs in gai_run. createRun starts a run in progress, and endRun moves
 * it to an end state only if it is still in progress. The single conditional update makes endRun a
 * one-time switch: the first caller sees true, later ones false. getRunById reports a run's status
 * along with its chat session id.
 */
package kd.ai.gai.core.service.agent;

import kd.ai.gai.core.domain.dto.agent.Run;
import kd.ai.gai.core.enuz.agent.RunStepStatusEnum;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 执行服务
 */
public class RunService {

    public static Run getRunById(long runId) {
        DynamicObject runObj = QueryServiceHelper.queryOne("gai_run", "id,sessionid,status",
                new QFilter[]{new QFilter("id", "=", runId)});
        if (runObj == null) {
            return null;
        }
        // The run stores the session primary key, so the session row is read to return the
        // external chat session id.
        DynamicObject session = QueryServiceHelper.queryOne("gai_chat_session", "chatsessionid",
                new QFilter[]{new QFilter("id", "=", runObj.getLong("sessionid"))});
        Run run = new Run();
        run.setRunId(runId);
        run.setSessionId(session.getString("chatsessionid"));
        run.setRunStatus(runObj.getString("status"));
        return run;
    }

    /**
     * 新建执行中的执行
     */
    static long createRun(long sessionId) {
        DynamicObject run = BusinessDataServiceHelper.newDynamicObject("gai_run");
        run.set("sessionid", sessionId);
        run.set("status", RunStepStatusEnum.IN_PROGRESS.getId());
        SaveServiceHelper.save(new DynamicObject[]{run});
        // The id is read after save, when the record has its primary key.
        return run.getLong("id");
    }

    /**
     * 执行中的执行改为结束状态；已结束的不变，返回 false
     */
    static boolean endRun(long runId, RunStepStatusEnum status) {
        // The fstatus condition makes this a compare-and-set in one statement. Example: a cancel
        // and a model answer race on run 42; the first update changes one row and returns true,
        // the second changes none and returns false.
        return DB.update(DBRoute.of("aidb"), "update t_gai_run set fstatus = ?, fmodifytime = ? where fid = ? and fstatus = ?",
                new Object[]{status.getId(), new java.sql.Timestamp(System.currentTimeMillis()), runId,
                        RunStepStatusEnum.IN_PROGRESS.getId()}) > 0;
    }
}
