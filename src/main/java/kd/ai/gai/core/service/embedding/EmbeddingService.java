/*
 * Turns a query into a vector through the asynchronous AICC embedding service and blocks until the
 * callback delivers it. It then searches the given repos' vectors and loads the matching chunks in
 * hit order. A future is registered with EmbeddingHandler under a freshly generated id before the
 * request goes out. The callback completes that future with the JSON vectors. The model set at
 * construction picks both the embedding model and the vector executor.
 */
package kd.ai.gai.core.service.embedding;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import com.alibaba.fastjson.JSON;

import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.code.GaiExceptionUtil;
import kd.ai.gai.core.domain.dto.Chunk;
import kd.ai.gai.core.engine.handler.EmbeddingHandler;
import kd.ai.gai.core.enuz.LLM;
import kd.ai.gai.core.rag.milvus.MilvusService;
import kd.ai.gai.core.service.AiccService;
import kd.ai.gai.core.service.ChunkService;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;

/**
 * 向量检索：输入向量化后在知识库向量中检索，返回切片，最相近的在前
 */
public class EmbeddingService {

    private static final Log logger = LogFactory.getLog(EmbeddingService.class);

    /**
     * The same LLM must have indexed the repos, or query and stored vectors would come from
     * different models.
     */
    private final LLM llm;

    public EmbeddingService(LLM llm) {
        this.llm = llm;
    }

    public List<Chunk> search(List<Long> repoIds, String input, int topK) {
        // A freshly generated id from the chunk id generator serves as this request's correlation
        // key.
        String id = String.valueOf(ORM.create().genLongId("gai_text_chunk"));
        // Registered before the request is sent, so a callback that arrives quickly still finds
        // its waiter.
        CompletableFuture<String> result = EmbeddingHandler.await(id);
        AiccService.embedding(llm.getNumber(), id, Collections.singletonList(input));
        float[] vector;
        try {
            // Waits at most 60 seconds. The payload is one vector per input text, and only one
            // text was sent, so element 0 is the query vector.
            vector = JSON.parseObject(result.get(60, TimeUnit.SECONDS), float[][].class)[0];
        } catch (ExecutionException e) {
            // An error the callback completed the future with is rethrown as that business
            // exception.
            throw (KDBizException) e.getCause();
        } catch (Exception e) {
            logger.error("【知识库-检索】向量化等待失败，id:{}", id, e);
            throw new KDBizException(GaiExceptionUtil.buildErr(GaiErrorCode.RAG_REPO_EMBEDDING_ERR));
        }
        // Returns up to topK chunk ids, best match first.
        List<Long> ids = MilvusService.getExecutor(llm).search(repoIds, vector, topK);
        logger.info("【知识库-检索】知识库:{}，命中切片:{}", repoIds, ids);
        // listByIds keeps the order of the hit ids, so the most similar chunk stays first.
        return ChunkService.listByIds(ids);
    }
}
