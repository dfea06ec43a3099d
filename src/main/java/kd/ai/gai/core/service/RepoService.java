/*
 * Keeps knowledge-base status in t_gai_repo_info in step with its files' statuses in
 * t_gai_repo_doc_manage on the "aidb" route. updateFileStatus writes a file's status and, once
 * that status is no longer "B", recomputes the repo status. checkRepoTaskTime marks files that
 * have not finished as failed once a repo has gone two hours without an update, then recomputes
 * the status as well. It also reports progress, deletes a repo's chunks and vectors, and resolves
 * repos, files and chunks for the RAG flow.
 */
package kd.ai.gai.core.service;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.code.GaiExceptionUtil;
import kd.ai.gai.core.domain.vo.RepoFileVO;
import kd.ai.gai.core.domain.vo.RepoOcrAsyncVO;
import kd.ai.gai.core.domain.vo.RepoVO;
import kd.ai.gai.core.enuz.LLM;
import kd.ai.gai.core.enuz.repo.ChunkRule;
import kd.ai.gai.core.rag.milvus.MilvusService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;

/**
 * 知识库服务。状态：A 创建，B 运行中，C 完成，D 失败；知识库状态由其文件状态得出
 */
public class RepoService {

    private static final Log logger = LogFactory.getLog(RepoService.class);

    /**
     * 7,200,000 ms is 2 hours.
     */
    public static final long task_timeout = 7200000L;

    /**
     * 已处理完（完成或失败）的文件占比，无文件为 1
     */
    public static float algoRepoTaskProcess(long repoId) {
        int[] counts = DB.query(DBRoute.of("aidb"),
                "select count(1), sum(case when ffilestatus in ('C','D') then 1 else 0 end) from t_gai_repo_doc_manage where fid = ?",
                new Object[]{repoId}, rs -> {
                    // An aggregate with no grouping always returns one row, so next() is not
                    // checked. With no files SUM is null, which getInt reads as 0.
                    rs.next();
                    return new int[]{rs.getInt(1), rs.getInt(2)};
                });
        // Example: 4 files with 3 in C or D give 0.75. With zero files it returns 1, not a
        // division by zero.
        return counts[0] == 0 ? 1f : (float) counts[1] / counts[0];
    }

    /**
     * 两小时未更新的任务：未完成的文件置为失败，再按文件状态更新知识库状态
     */
    public static void checkRepoTaskTime(long repoId, float process, long modifytime) {
        // modifytime must be epoch milliseconds, like currentTimeMillis.
        if (System.currentTimeMillis() - modifytime < task_timeout) {
            return;
        }
        logger.info("【知识库】repoId:{}任务超过两小时未更新，进度:{}", repoId, process);
        // Only files still in A or B are failed; when progress is already 1 there are none, so the
        // update is skipped.
        if (process < 1f) {
            DB.update(DBRoute.of("aidb"), "update t_gai_repo_doc_manage set ffilestatus = ? where fid = ? and ffilestatus in ('A','B')",
                    new Object[]{"D", repoId});
        }
        updateRepoStatus(repoId);
    }

    /**
     * 删除知识库的切片与向量，delOriginFile 时连同原文件
     */
    public static void delRepoByIds(Object[] repoIds, boolean delOriginFile) {
        // Each repo is handled separately: vectors first, then chunk rows, then optionally the
        // source files.
        for (Object repoId : repoIds) {
            QFilter[] filter = {new QFilter("repoid", "=", repoId)};
            List<Long> ids = QueryServiceHelper.query("gai_text_chunk", "id", filter).stream()
                    .map(o -> o.getLong("id")).collect(Collectors.toList());
            // Vector ids are the chunk ids, so they are collected before the chunk rows are
            // deleted. The vector store is only touched when there is something to delete.
            if (!ids.isEmpty()) {
                // The repo's index model picks the vector executor; the repo must still exist,
                // since getRepoInfo raises an error otherwise.
                MilvusService.getExecutor(getRepoInfo(((Number) repoId).longValue()).getLlm()).delByIdList(ids);
            }
            DeleteServiceHelper.delete("gai_text_chunk", filter);
            if (delOriginFile) {
                // Querying the entry field gives one row per file of the repo, each with its
                // stored path.
                for (DynamicObject file : QueryServiceHelper.query("gai_repo_info", "doc_manage.file_path",
                        new QFilter[]{new QFilter("id", "=", repoId)})) {
                    FileServiceFactory.getAttachmentFileService().delete(file.getString("doc_manage.file_path"));
                }
            }
            logger.info("【知识库】repoId:{}切片{}个及向量已删除，删除原文件:{}", repoId, ids.size(), delOriginFile);
        }
    }

    /**
     * 有文件运行中为 B；否则有失败或未处理的文件为 D；否则 C。同步执行，最后一次更新总能看到全部文件状态
     */
    public static synchronized void updateRepoStatus(long repoId) {
        // Collects the distinct file statuses of the repo; synchronized keeps concurrent
        // recomputes in this JVM from interleaving.
        Set<String> states = DB.query(DBRoute.of("aidb"), "select ffilestatus from t_gai_repo_doc_manage where fid = ?",
                new Object[]{repoId}, rs -> {
                    Set<String> s = new HashSet<>();
                    while (rs.next()) {
                        s.add(rs.getString(1));
                    }
                    return s;
                });
        // Precedence is B, then A or D, then C. Examples: {B,D} gives B, {A,C} gives D, {C} gives
        // C, and a repo with no files gives C.
        String status = states.contains("B") ? "B" : states.contains("A") || states.contains("D") ? "D" : "C";
        // fmodifytime is refreshed on every recompute, which also resets the two-hour timeout
        // clock.
        DB.update(DBRoute.of("aidb"), "update t_gai_repo_info set fstatus = ?, fmodifytime = ? where fid = ?",
                new Object[]{status, new Timestamp(System.currentTimeMillis()), repoId});
        logger.info("【知识库】repoId:{}状态更新为{}", repoId, status);
    }

    /**
     * 更新文件状态，文件处理结束时再更新知识库状态
     */
    public static void updateFileStatus(long repoId, long fileId, String status) {
        DB.update(DBRoute.of("aidb"), "update t_gai_repo_doc_manage set ffilestatus = ? where fentryid = ?",
                new Object[]{status, fileId});
        // "B" means the file is still running, so the repo status is left alone until the file
        // reaches an end state.
        if (!"B".equals(status)) {
            updateRepoStatus(repoId);
        }
    }

    public static RepoVO getRepoInfo(long repoId) {
        DynamicObject repo = QueryServiceHelper.queryOne("gai_repo_info", "id,index_method",
                new QFilter[]{new QFilter("id", "=", repoId)});
        if (repo == null) {
            GaiExceptionUtil.throwGaiException(GaiErrorCode.RAG_REPO_EXEIT_ERR);
        }
        // index_method is parsed into the LLM that sets both embedding and vector storage for the
        // repo.
        return new RepoVO(repoId, LLM.parse(repo.getString("index_method")));
    }

    /**
     * 切片所属文件；原生模式文件以文件名为标题、文件路径为链接
     */
    public static RepoFileVO getFileByChunkId(long chunkId) {
        // Returns null when no chunk has this id. The file name and path are each passed twice,
        // filling the title and link from the same values.
        return DB.query(DBRoute.of("aidb"), "select d.fentryid, d.ffilename, d.ffilepath, d.ffilesource from t_gai_repo_doc_manage d "
                + "inner join t_gai_text_chunk c on c.ffileid = d.fentryid where c.fid = ?", new Object[]{chunkId}, rs -> rs.next()
                ? new RepoFileVO(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(2), rs.getString(3)) : null);
    }

    /**
     * 文件所属知识库，文件不存在时为 null
     */
    public static RepoOcrAsyncVO getRepoInfoByFileId(Long fileId) {
        // Filters on the entry id, so it finds the repo that owns the file; chunk_strategy is
        // parsed to decide how the file is split.
        DynamicObject repo = QueryServiceHelper.queryOne("gai_repo_info", "id,index_method,chunk_strategy",
                new QFilter[]{new QFilter("doc_manage.id", "=", fileId)});
        return repo == null ? null : new RepoOcrAsyncVO(repo.getLong("id"), LLM.parse(repo.getString("index_method")),
                ChunkRule.ChunkStrategy.of(repo.getString("chunk_strategy")));
    }
}
