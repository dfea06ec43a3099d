/*
 * Exposes monitoring-log endpoints under /monitor: two POST endpoints store step logs and event
 * logs, and one GET endpoint returns all step logs of a chat session. Each endpoint hands its
 * input to MonitorServiceHelper and wraps the helper's result in CustomApiResult.success. Any
 * exception is logged with its full stack trace and becomes a failure result carrying
 * BaseResult.FAILED and the exception message, so callers get a result instead of a thrown error.
 */
package kd.ai.gai.openapi;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.UUID;

import kd.ai.gai.core.trace.MonitorServiceHelper;
import kd.ai.gai.core.trace.entity.BaseResult;
import kd.ai.gai.core.trace.entity.EventLog;
import kd.ai.gai.core.trace.entity.EventLogResult;
import kd.ai.gai.core.trace.entity.StepLog;
import kd.ai.gai.core.trace.entity.StepLogResult;
import kd.ai.gai.core.trace.util.CommonUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.util.StringUtils;

@ApiController(value = "gai", desc = "监控日志")
@ApiMapping("/monitor")
public class MonitorServiceController implements Serializable {

	private static final Log logger = LogFactory.getLog(MonitorServiceController.class);

	@ApiPostMapping(value = "/saveStepLog", desc = "GPT Step日志接口")
	public CustomApiResult<@ApiResponseBody StepLogResult> saveStepLog(@ApiRequestBody StepLog stepLog) {
		try {
			// A missing or empty chat session id is replaced by a random UUID with its dashes
			// removed (36 characters minus 4 dashes gives a 32-character hex string). The new id
			// is written back onto the log before it is saved, so the helper receives a non-empty
			// id.
			String chatSessionId = stepLog.getChatSessionId();
			if (StringUtils.isEmpty(chatSessionId)) {
				chatSessionId = UUID.randomUUID().toString().replaceAll("-", "");
				stepLog.setChatSessionId(chatSessionId);
			}
			StepLogResult stepLogResult = MonitorServiceHelper.saveStepLog(stepLog);
			return CustomApiResult.success(stepLogResult);
		} catch (Exception e) {
			logger.error(String.format("save step log error : %s", CommonUtil.getStackTrace(e)));
			return CustomApiResult.fail(BaseResult.FAILED, e.getMessage());
		}
	}

	@ApiPostMapping(value = "/saveEventLog", desc = "GPT Event日志接口")
	public CustomApiResult<@ApiResponseBody EventLogResult> saveEventLog(@ApiRequestBody EventLog eventLog) {
		try {
			// Same session-id fallback as saveStepLog, applied here to event logs before
			// MonitorServiceHelper stores them.
			String chatSessionId = eventLog.getChatSessionId();
			if (StringUtils.isEmpty(chatSessionId)) {
				chatSessionId = UUID.randomUUID().toString().replaceAll("-", "");
				eventLog.setChatSessionId(chatSessionId);
			}
			EventLogResult eventLogResult = MonitorServiceHelper.saveEventLog(eventLog);
			return CustomApiResult.success(eventLogResult);
		} catch (Exception e) {
			logger.error(String.format("save event log error : %s", CommonUtil.getStackTrace(e)));
			return CustomApiResult.fail(BaseResult.FAILED, e.getMessage());
		}
	}

	@ApiGetMapping(value = "/queryStepLogsByChatSessionId", desc = "通过ChatSessionId查询所有Step日志查询接口")
	public CustomApiResult<@ApiResponseBody JSONObject> queryStepLogsByChatSessionId(
			@ApiParam(value = "chatSessionId", required = true) String chatSessionId) {
		try {
			// The id is passed through unchanged: unlike the save endpoints, no id is generated
			// here, and the helper's JSONObject becomes the response data as it is.
			JSONObject data = MonitorServiceHelper.queryStepLogsByChatSessionId(chatSessionId);
			return CustomApiResult.success(data);
		} catch (Exception e) {
			logger.error(String.format("query step log error : %s", CommonUtil.getStackTrace(e)));
			return CustomApiResult.fail(BaseResult.FAILED, e.getMessage());
		}
	}
}
