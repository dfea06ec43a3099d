/*
 * Wraps one vector database collection per embedding model. getExecutor derives the collection
 * name from the model code, and insert, delete and search all act on that collection. Each vector
 * is keyed by chunk ID and tagged with its knowledge-base ID, so searches can be limited to chosen
 * bases.
 */
package kd.ai.gai.core.rag.milvus;

import java.util.List;

import kd.ai.gai.core.enuz.LLM;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import vectordb.VectorDatabase;

/**
 * 向量库服务：每个索引模型一个集合，向量以切片ID存取
 */
public class MilvusService {

    private static final Log logger = LogFactory.getLog(MilvusService.class);

    private final String collection;

    private MilvusService(String collection) {
        this.collection = collection;
    }

    public static MilvusService getExecutor(LLM llm) {
        // Hyphens become underscores, so text-embedding-large maps to
        // gai_chunk_text_embedding_large. Each call creates a new instance.
        return new MilvusService("gai_chunk_" + llm.getNumber().replace('-', '_'));
    }

    /**
     * 切片向量入库，ids 与 vectors 一一对应
     */
    public void insert(long repoId, List<Long> ids, float[][] vectors) {
        // Rows are written one at a time, matched by index. vectors needs at least ids.size()
        // entries.
        for (int i = 0; i < ids.size(); i++) {
            VectorDatabase.insert(collection, ids.get(i), repoId, vectors[i]);
        }
        logger.info("【知识库-向量库】{}写入向量{}个，repoId:{}", collection, ids.size(), repoId);
    }

    public void delByIdList(List<Long> ids) {
        VectorDatabase.delete(collection, ids);
        logger.info("【知识库-向量库】{}删除向量:{}", collection, ids);
    }

    /**
     * 在指定知识库内按余弦相似度检索，返回切片ID，最相近的在前
     */
    public List<Long> search(List<Long> repoIds, float[] vector, int topK) {
        return VectorDatabase.search(collection, repoIds, vector, topK);
    }
}
