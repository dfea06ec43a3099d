/*
 * Builds the response maps returned to microservice callers. A success map carries requestId,
 * errCode, errMsg, status true and data. An error map carries errCode, errMsg and status false,
 * and every overload except the single-argument one also adds requestId. build turns an engine
 * Result into one or the other by its status flag.
 */
package kd.ai.gai.core.api.mservice;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.engine.Result;
import kd.bos.exception.ErrorCode;

/**
 * 微服务返回结果构建
 */
public class MserviceResultHelper {

    /**
     * A random UUID with its hyphens removed gives a 32-character hex ID.
     */
    public static String buildRequestId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static Map<String, Object> buildOk(String requestId, Object data) {
        Map<String, Object> resp = new HashMap<>(5);
        resp.put("requestId", requestId);
        resp.put("errCode", GaiErrorCode.OK.getCode());
        resp.put("errMsg", GaiErrorCode.OK.getMsg());
        resp.put("status", true);
        resp.put("data", data);
        return resp;
    }

    /**
     * Builds an error map without requestId; the overloads below add it afterwards.
     */
    public static Map<String, Object> buildErr(ErrorCode errorCode) {
        Map<String, Object> resp = new HashMap<>(4);
        resp.put("errCode", errorCode.getCode());
        resp.put("errMsg", errorCode.getMessage());
        resp.put("status", false);
        return resp;
    }

    public static Map<String, Object> buildErr(String requestId, ErrorCode errorCode) {
        Map<String, Object> resp = buildErr(errorCode);
        resp.put("requestId", requestId);
        return resp;
    }

    public static Map<String, Object> buildErr(String requestId, GaiErrorCode gaiErrorCode) {
        return buildErr(requestId, new ErrorCode(gaiErrorCode.getCode(), gaiErrorCode.getMsg()));
    }

    /**
     * 大模型结果转换：成功返回结果数据，失败返回结果中的错误码
     */
    public static Map<String, Object> build(String requestId, Result result) {
        // A failed Result's own code and message pass through unchanged rather than being mapped
        // to a GaiErrorCode.
        if (result.isStatus()) {
            return buildOk(requestId, result.getData());
        }
        return buildErr(requestId, new ErrorCode(result.getErrCode(), result.getErrMsg()));
    }
}
