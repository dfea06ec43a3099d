/*
 * Defines the engine's fixed error codes for bad microservice parameters, a missing root page ID,
 * a root page with no session, and an unknown process.
 */
package kd.ai.gai.core.engine;

import kd.bos.exception.ErrorCode;

/**
 * 引擎错误码
 */
public class Errors {

    public static final ErrorCode M_SERVICE_ERROR = new ErrorCode("gai.engine.001", "微服务调用参数错误");

    public static final ErrorCode MSERVICE_NO_ROOT_PAGE_ID = new ErrorCode("gai.engine.002", "微服务调用缺少根页面ID");

    public static final ErrorCode MSERVICE_NO_CHAT_SESSION_ID = new ErrorCode("gai.engine.003", "根页面无对应的会话");

    public static final ErrorCode PROCESS_NOT_EXIST = new ErrorCode("gai.engine.004", "流程不存在");
}
