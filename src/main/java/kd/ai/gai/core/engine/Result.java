/*
 * Carries the outcome of a model call as a success flag, a payload, and an error code and message.
 * Instances are built by ok or fail, and since there are no setters, fields keep the values those
 * factories gave them.
 */
package kd.ai.gai.core.engine;

import kd.ai.gai.core.code.GaiErrorCode;

/**
 * 大模型调用结果
 */
public class Result {

    private boolean status;

    private Object data;

    private String errCode;

    private String errMsg;

    public static Result ok(Object data) {
        Result result = new Result();
        result.status = true;
        result.data = data;
        result.errCode = GaiErrorCode.OK.getCode();
        result.errMsg = GaiErrorCode.OK.getMsg();
        return result;
    }

    /**
     * status stays false and data stays null here, so callers should test isStatus before reading
     * data.
     */
    public static Result fail(String errCode, String errMsg) {
        Result result = new Result();
        result.errCode = errCode;
        result.errMsg = errMsg;
        return result;
    }

    public boolean isStatus() {
        return status;
    }

    public Object getData() {
        return data;
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
