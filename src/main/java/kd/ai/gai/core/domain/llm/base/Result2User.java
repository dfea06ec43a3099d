/*
 * Immutable result of a model service callback: error code, message, request ID and result text,
 * all strings fixed at construction.
 */
package kd.ai.gai.core.domain.llm.base;

/**
 * 模型服务回调结果
 */
public class Result2User {

    /**
     * 错误码
     */
    private String errorCode;

    /**
     * 错误信息
     */
    private String message;

    /**
     * 请求ID
     */
    private String id;

    /**
     * 结果
     */
    private String result;

    /**
     * There are no setters, so instances are built whole; any field is null if null is passed.
     */
    public Result2User(String errorCode, String message, String id, String result) {
        this.errorCode = errorCode;
        this.message = message;
        this.id = id;
        this.result = result;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getId() {
        return id;
    }

    public String getResult() {
        return result;
    }
}
