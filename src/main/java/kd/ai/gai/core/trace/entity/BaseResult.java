/*
 * Generic response wrapper: a code of "0" or "1", an optional message and a payload. The
 * constructor yields a success carrying data, and fail yields code "1" with a message and null
 * data.
 */
package kd.ai.gai.core.trace.entity;

/**
 * 通用返回结果
 */
public class BaseResult {

    public static final String SUCCESS = "0";

    public static final String FAILED = "1";

    /**
     * Defaults to SUCCESS, so the data constructor needs no explicit code.
     */
    private String code = SUCCESS;

    private String message;

    private Object data;

    public BaseResult(Object data) {
        this.data = data;
    }

    public static BaseResult fail(String message) {
        BaseResult result = new BaseResult(null);
        result.code = FAILED;
        result.message = message;
        return result;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }
}
