package kd.ai.gai.core.engine.handler;

import kd.ai.gai.core.domain.llm.base.Result2User;

/**
 * embedding 结果回调处理
 */
public class EmbeddingHandler {

    public static void callback(Result2User result2User) {
        throw new UnsupportedOperationException("Knowledge bases: create, fill, query, search and delete repos");
    }
}
