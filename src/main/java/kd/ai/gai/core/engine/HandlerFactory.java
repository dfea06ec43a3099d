package kd.ai.gai.core.engine;

import kd.ai.gai.core.engine.message.LLMMessage;
import kd.ai.gai.core.engine.message.llmcallback.LLMSplitMessage;

/**
 * 大模型调用处理
 */
public class HandlerFactory {

    public static Result runHandler(Context context, LLMMessage message) {
        throw new UnsupportedOperationException("Prompt calls: sync, async, with history, with dynamic repos; LLM callback; prompt model updates");
    }

    public static void callback(LLMSplitMessage message) {
        throw new UnsupportedOperationException("Prompt calls: sync, async, with history, with dynamic repos; LLM callback; prompt model updates");
    }
}
