package kd.ai.gai.core.trace;

import com.alibaba.fastjson.JSONObject;

import kd.ai.gai.core.trace.entity.EventLog;
import kd.ai.gai.core.trace.entity.EventLogResult;
import kd.ai.gai.core.trace.entity.StepLog;
import kd.ai.gai.core.trace.entity.StepLogResult;

/**
 * 监控日志
 */
public class MonitorServiceHelper {

    public static StepLogResult saveStepLog(StepLog stepLog) {
        throw new UnsupportedOperationException("Privacy agreements and monitoring logs");
    }

    public static EventLogResult saveEventLog(EventLog eventLog) {
        throw new UnsupportedOperationException("Privacy agreements and monitoring logs");
    }

    public static JSONObject queryStepLogsByChatSessionId(String chatSessionId) {
        throw new UnsupportedOperationException("Privacy agreements and monitoring logs");
    }
}
