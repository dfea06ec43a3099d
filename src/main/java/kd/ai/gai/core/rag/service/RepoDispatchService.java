/*
 * Runs ingestion of a knowledge base's pending files. dispatchTask queries the base's files in
 * status A and, if there are any, starts runTask on a background thread. runTask waits for the
 * base to reach status B and marks every file B. It then reads each non-PDF file as UTF-8 text,
 * splits and merges it into chunks, stores them and sends them for embedding, while PDF files go
 * to OCR instead. A failure on one file marks that file D and the loop moves on. EmbeddingHandler
 * later sets the final status from the embedding result.
 */
package kd.ai.gai.core.rag.service;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import kd.ai.gai.core.domain.dto.Chunk;
import kd.ai.gai.core.enuz.LLM;
import kd.ai.gai.core.enuz.repo.ChunkRule;
import kd.ai.gai.core.enuz.repo.SpliteType;
import kd.ai.gai.core.rag.SplitConfig;
import kd.ai.gai.core.rag.split.AbstractSplitter;
import kd.ai.gai.core.rag.split.SplitFactory;
import kd.ai.gai.core.service.AiccService;
import kd.ai.gai.core.service.ChunkService;
import kd.ai.gai.core.service.RepoService;
import kd.ai.gai.core.trace.util.ThreadUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 知识库任务调度：状态为 A 的文件在后台处理，PDF 交 OCR（结果回到 ragOcrRagNotify），其余文件读出后切片入库，
 * 再投递 embedding（结果回到 EmbeddingHandler）
 */
public class RepoDispatchService {

    private static final Log logger = LogFactory.getLog(RepoDispatchService.class);

    /**
     * A single shared splitter instance serves every task.
     */
    private static final AbstractSplitter splitter = SplitFactory.getSplit(SpliteType.SENTENCE);

    public static boolean dispatchTask(long repoId) {
        // Each row is one file of the base, joined with the base's index model and chunk strategy,
        // and restricted to file status A.
        DynamicObjectCollection files = QueryServiceHelper.query("gai_repo_info",
                "index_method,chunk_strategy,doc_manage.id,doc_manage.file_type,doc_manage.file_path",
                new QFilter[]{new QFilter("id", "=", repoId).and("doc_manage.file_status", "=", "A")});
        if (files.isEmpty()) {
            logger.info("【知识库-任务】repoId:{}无待处理文件", repoId);
            return false;
        }
        // The file list is queried before the thread starts, so the task works on that fixed
        // snapshot.
        ThreadUtils.execute(() -> runTask(repoId, files));
        logger.info("【知识库-任务】repoId:{}任务已启动，文件{}个", repoId, files.size());
        return true;
    }

    /**
     * Can be called on its own once a file's chunks are stored. A file with no chunks is marked D
     * and no request is sent.
     */
    public static void addEmbeddingTask(Long repoId, LLM llm, Long fileId) {
        List<Chunk> chunks = ChunkService.listByFile(fileId);
        if (chunks.isEmpty()) {
            logger.info("【知识库-任务】文件:{}无可解析内容", fileId);
            RepoService.updateFileStatus(repoId, fileId, "D");
            return;
        }
        // 请求ID即文件ID，向量按切片序号顺序返回
        AiccService.embedding(llm.getNumber(), String.valueOf(fileId),
                chunks.stream().map(Chunk::getChunk).collect(Collectors.toList()));
    }

    private static void runTask(long repoId, List<DynamicObject> files) {
        waitRunning(repoId);
        for (DynamicObject file : files) {
            RepoService.updateFileStatus(repoId, file.getLong("doc_manage.id"), "B");
        }
        // Model and strategy are read from the first row only; every row comes from the same base,
        // so they share these values.
        LLM llm = LLM.parse(files.get(0).getString("index_method"));
        ChunkRule chunkRule = ChunkRule.parse(llm, ChunkRule.ChunkStrategy.of(files.get(0).getString("chunk_strategy")));
        for (DynamicObject file : files) {
            long fileId = file.getLong("doc_manage.id");
            String path = file.getString("doc_manage.file_path");
            try {
                // PDFs are only submitted to OCR here, and the loop moves on to the next file.
                if ("pdf".equalsIgnoreCase(file.getString("doc_manage.file_type"))) {
                    AiccService.ocr(fileId, path);
                    continue;
                }
                String text;
                // try-with-resources closes the stream even if reading fails. The whole file is
                // read into memory.
                try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(path)) {
                    text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                // Chunk order starts at 1, and all of the text is treated as page 1.
                SplitConfig splitConfig = new SplitConfig(repoId, fileId, 1, chunkRule.getMaxSize());
                ChunkService.batchInsert(splitter.merge(splitConfig, splitter.split(1, text)));
                addEmbeddingTask(repoId, llm, fileId);
            } catch (Exception e) {
                logger.error("【知识库-任务】文件:{}处理失败", fileId, e);
                RepoService.updateFileStatus(repoId, fileId, "D");
            }
        }
    }

    /**
     * 调用方在任务启动后才把知识库置为 B，先等到 B 再处理，免得任务先完成后状态又被改回 B
     */
    private static void waitRunning(long repoId) {
        try {
            // Polls the base status every 100 ms for up to 300 tries, about 30 seconds, then
            // carries on whether or not B appeared. A missing row reads as null and keeps the
            // polling going.
            for (int i = 0; i < 300 && !"B".equals(DB.query(DBRoute.of("aidb"), "select fstatus from t_gai_repo_info where fid = ?",
                    new Object[]{repoId}, rs -> rs.next() ? rs.getString(1) : null)); i++) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag and lets the task continue without waiting any longer.
            Thread.currentThread().interrupt();
        }
    }
}
