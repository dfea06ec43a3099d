package kd.ai.gai.core.rag.milvus;

import java.util.List;

import kd.ai.gai.core.enuz.LLM;

/**
 * 向量库服务
 */
public class MilvusService {

    public static MilvusService getExecutor(LLM llm) {
        throw new UnsupportedOperationException("Knowledge bases: create, fill, query, search and delete repos");
    }

    public void delByIdList(List<Long> ids) {
        throw new UnsupportedOperationException("Knowledge bases: create, fill, query, search and delete repos");
    }
}
