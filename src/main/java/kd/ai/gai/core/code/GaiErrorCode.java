/*
 * Enumerates error codes and their user-facing messages for licensing, knowledge repository,
 * OpenAPI and prompt failures, each a code string paired with a message. OK has code 0 and is what
 * success responses report.
 */
package kd.ai.gai.core.code;

/**
 * GAI 错误码
 */
public enum GaiErrorCode {

    OK("0", "成功"),
    NO_LICENSE("gai.license.001", "当前功能未获得许可，请联系管理员购买"),

    RAG_REPO_PARAMS_ERR("gai.rag.001", "知识库参数错误"),
    RAG_REPO_EXEIT_ERR("gai.rag.002", "知识库不存在"),
    RAG_REPO_RUNNING_ERR("gai.rag.003", "知识库任务运行中，请完成后再操作"),
    RAG_REPO_TASK_ERR("gai.rag.004", "知识库任务启动失败"),
    RAG_REPO_EMBEDDING_LLM_ERR("gai.rag.005", "无可用的索引方式（embedding模型）"),
    /**
     * The message ends with a colon so a detail can be appended after it, as
     * GaiExceptionUtil.buildExtMsgErr does.
     */
    RAG_REPO_SEARCH_PARAMS_ERR("gai.rag.006", "知识库检索参数错误："),
    RAG_PROMPT_REPO_ERR("gai.rag.007", "动态知识库调用参数错误，知识库不能为空"),
    RAG_REPO_EMBEDDING_ERR("gai.rag.008", "向量化服务调用异常"),
    OPENAPI_RAG_REPO_PARAMS_ERR("gai.openapi.001", "OpenAPI 知识库接口参数错误"),

    NO_PROMPT("gai.prompt.001", "提示词不存在"),
    PRAMPT_NO_EXIET_ERROR("gai.prompt.002", "提示词不存在"),
    /**
     * The message holds a %s placeholder that must go through String.format before it is shown.
     */
    PRAMPT_MS_CALl_ERROR("gai.prompt.003", "提示词微服务调用异常：%s"),
    PROMPT_MS_SYNC_ERROR("gai.prompt.004", "提示词微服务同步调用异常"),
    PROMPT_MS_ASYNC_ERROR("gai.prompt.005", "提示词微服务异步调用异常"),
    MESSAGE_CHAT_SESSION_ERROR("gai.prompt.006", "会话ID不能为空");

    private final String code;

    private final String msg;

    GaiErrorCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
