/*
 * Returns a new EmbeddingService for the given model on every call, with no caching or reuse.
 */
package kd.ai.gai.core.service.embedding;

import kd.ai.gai.core.enuz.LLM;

/**
 * 向量检索服务工厂
 */
public class EmbeddingServiceFactory {

    public static EmbeddingService getExecutor(LLM llm) {
        return new EmbeddingService(llm);
    }
}
