/*
 * Routes each embedding result by its request ID. If a caller registered the ID through await, the
 * result completes that caller's future and nothing else happens. Otherwise the ID is read as a
 * knowledge-base file ID: the file's chunks are loaded, and either the returned vectors are
 * written to the vector store and the file is marked C, or the file is marked D. The static
 * WAITING map is the only state shared between await and callback.
 */
package kd.ai.gai.core.engine.handler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.code.GaiExceptionUtil;
import kd.ai.gai.core.domain.dto.Chunk;
import kd.ai.gai.core.domain.llm.base.Result2User;
import kd.ai.gai.core.domain.vo.RepoOcrAsyncVO;
import kd.ai.gai.core.rag.milvus.MilvusService;
import kd.ai.gai.core.service.ChunkService;
import kd.ai.gai.core.service.RepoService;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.StringUtils;

/**
 * embedding 结果回调处理：检索请求的结果交给等待者，其余请求ID为知识库文件ID，向量写入向量库
 */
public class EmbeddingHandler {

    private static final Log logger = LogFactory.getLog(EmbeddingHandler.class);

    /**
     * Pending futures keyed by request ID. callback removes the entry, so each registered ID is
     * completed at most once.
     */
    private static final Map<String, CompletableFuture<String>> WAITING = new ConcurrentHashMap<>();

    /**
     * 登记一个等待结果的请求，须在发出请求前调用
     */
    public static CompletableFuture<String> await(String id) {
        // computeIfAbsent means a repeated await for an ID that is still pending returns the same
        // future.
        return WAITING.computeIfAbsent(id, k -> new CompletableFuture<>());
    }

    public static void callback(Result2User result2User) {
        String id = result2User.getId();
        // A null or empty error code, or "0", counts as success.
        boolean success = StringUtils.isEmpty(result2User.getErrorCode()) || "0".equals(result2User.getErrorCode());
        CompletableFuture<String> waiting = WAITING.remove(id);
        if (waiting != null) {
            if (success) {
                waiting.complete(result2User.getResult());
            } else {
                waiting.completeExceptionally(new KDBizException(GaiExceptionUtil.buildExtMsgErr(GaiErrorCode.RAG_REPO_EMBEDDING_ERR, ":" + result2User.getMessage())));
            }
            return;
        }
        // Only IDs that nobody awaited reach this point, and they must be numeric file IDs.
        long fileId = Long.parseLong(id);
        RepoOcrAsyncVO repo = RepoService.getRepoInfoByFileId(fileId);
        if (repo == null) {
            logger.info("【知识库-向量化】文件:{}已删除，忽略向量结果", fileId);
            return;
        }
        List<Chunk> chunks = ChunkService.listByFile(fileId);
        float[][] vectors = success ? JSON.parseObject(result2User.getResult(), float[][].class) : null;
        // Vectors are paired with chunks by position, so the counts must match. For example, 12
        // chunks need 12 vectors; any other count, or a failed result, marks the file D.
        if (vectors != null && vectors.length == chunks.size()) {
            List<Long> ids = chunks.stream().map(Chunk::getId).collect(Collectors.toList());
            MilvusService.getExecutor(repo.getLlm()).insert(repo.getRepoId(), ids, vectors);
            RepoService.updateFileStatus(repo.getRepoId(), fileId, "C");
        } else {
            logger.info("【知识库-向量化】文件:{}向量化失败，errorCode:{},message:{}", fileId, result2User.getErrorCode(), result2User.getMessage());
            RepoService.updateFileStatus(repo.getRepoId(), fileId, "D");
        }
    }
}
