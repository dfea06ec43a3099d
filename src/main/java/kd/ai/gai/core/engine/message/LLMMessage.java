/*
 * Mutable request bean for one model call. It names the prompt to use and carries the user's
 * input, values for prompt variables, extra knowledge bases to consult, and flags for streaming
 * and synchronous mode. For asynchronous calls it also carries the microservice to call back with
 * the result. Fields are plain get/set pairs with no validation; when unset, primitives default to
 * 0 or false and references to null.
 */
package kd.ai.gai.core.engine.message;

import java.util.List;
import java.util.Map;
import kd.ai.gai.core.engine.message.llmcallback.MserviceLLMCallbackMessage;

/**
 * 大模型调用消息
 */
public class LLMMessage {

    /**
     * 提示词ID
     */
    private long promptId;

    /**
     * 用户输入
     */
    private String userInput;

    /**
     * 提示词变量参数
     */
    private Map<String, String> paramMap;

    /**
     * 动态知识库ID
     */
    private List<Long> repoIdList;

    /**
     * 是否流式输出
     */
    private boolean stream;

    /**
     * 是否同步调用
     */
    private boolean sync;

    /**
     * 异步调用结果回调
     */
    private MserviceLLMCallbackMessage callbackMessage;

    public long getPromptId() {
        return promptId;
    }

    public void setPromptId(long promptId) {
        this.promptId = promptId;
    }

    public String getUserInput() {
        return userInput;
    }

    public void setUserInput(String userInput) {
        this.userInput = userInput;
    }

    public Map<String, String> getParamMap() {
        return paramMap;
    }

    /**
     * The setters store the caller's map and list references directly, so later changes the caller
     * makes show through here.
     */
    public void setParamMap(Map<String, String> paramMap) {
        this.paramMap = paramMap;
    }

    public List<Long> getRepoIdList() {
        return repoIdList;
    }

    public void setRepoIdList(List<Long> repoIdList) {
        this.repoIdList = repoIdList;
    }

    public boolean isStream() {
        return stream;
    }

    public void setStream(boolean stream) {
        this.stream = stream;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    public MserviceLLMCallbackMessage getCallbackMessage() {
        return callbackMessage;
    }

    public void setCallbackMessage(MserviceLLMCallbackMessage callbackMessage) {
        this.callbackMessage = callbackMessage;
    }
}
