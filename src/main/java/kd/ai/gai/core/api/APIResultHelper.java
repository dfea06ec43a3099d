/*
 * Builds OpenAPI responses by delegating each call to MserviceResultHelper, so OpenAPI callers get
 * maps with the same keys and request ID format as microservice callers.
 */
package kd.ai.gai.core.api;

import java.util.Map;

import kd.ai.gai.core.api.mservice.MserviceResultHelper;
import kd.bos.exception.ErrorCode;

/**
 * OpenAPI 返回结果构建，与微服务结果同一结构
 */
public class APIResultHelper {

    public static String buildRequestId() {
        return MserviceResultHelper.buildRequestId();
    }

    public static Map<String, Object> buildOk(String requestId, Object data) {
        return MserviceResultHelper.buildOk(requestId, data);
    }

    public static Map<String, Object> buildErr(String requestId, ErrorCode errorCode) {
        return MserviceResultHelper.buildErr(requestId, errorCode);
    }
}
