/*
 * Manages question-answering knowledge repositories through static operations: create one with its
 * file entries, add or delete files, delete a whole repository, read repository and file details,
 * list usable embedding models, and run a similarity search. Each public method passes its params
 * to a lambda run by GaiMService.execute, labelled with the caller's description plus a fixed
 * action name. New repositories are saved through the ORM save helper, while file entries, file
 * totals and status are written by direct SQL on the "aidb" route. After files are added,
 * RepoDispatchService.dispatchTask starts processing, and the repository status becomes "B" if it
 * started or "D" if not. Adding files and both delete methods first call checkExistAndRunning, so
 * a missing repository or one with status "B" is refused.
 */
package kd.ai.gai.helper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.ai.gai.aop.GaiMService;
import kd.ai.gai.core.Constant;
import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.code.GaiExceptionUtil;
import kd.ai.gai.core.domain.dto.Chunk;
import kd.ai.gai.core.domain.vo.RepoDataInfo;
import kd.ai.gai.core.domain.vo.RepoFileVO;
import kd.ai.gai.core.domain.vo.RepoVO;
import kd.ai.gai.core.enuz.LLM;
import kd.ai.gai.core.enuz.repo.ChunkRule;
import kd.ai.gai.core.rag.milvus.MilvusService;
import kd.ai.gai.core.rag.service.RepoDispatchService;
import kd.ai.gai.core.service.AiccService;
import kd.ai.gai.core.service.FilePreviewService;
import kd.ai.gai.core.service.RepoService;
import kd.ai.gai.core.service.embedding.EmbeddingServiceFactory;
import kd.ai.gai.dto.GaiEmbeddingData;
import kd.ai.gai.dto.GaiRepoData;
import kd.ai.gai.dto.GaiRepoFileData;
import kd.ai.gai.dto.GaiRepoSearchData;
import kd.ai.gai.pojo.GaiRagSearchParams;
import kd.ai.gai.pojo.GaiRepoAddFileParams;
import kd.ai.gai.pojo.GaiRepoCreateParams;
import kd.ai.gai.pojo.GaiRepoDelFileParams;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;

/**
 * Holds only static members and no instance state; the constants below fix the size limit and the
 * field lists used by the queries.
 */
public class RagHelper {

    private static final Log logger = LogFactory.getLog(RagHelper.class);

    /**
     * 1024 * 1024 * 100 = 104,857,600 bytes; checkMustFilesParams rejects any file larger than
     * this, and any size of zero or less.
     */
    private static final long max_file_size = 1024 * 1024 * 100L;

    /**
     * Dotted names address fields of the doc_manage entry collection of gai_repo_info, so a query
     * on gai_repo_info that selects them returns one row per file entry.
     */
    private static final String repos_file_id = "doc_manage.id";

    private static final String repos_file_name = "doc_manage.file_name";

    private static final String repos_file_status = "doc_manage.file_status";

    private static final String repos_file_path = "doc_manage.file_path";

    /**
     * Passed as the select list in queryRepoFilesInfo; the same constants are then used as keys to
     * read each row back.
     */
    private static final String repo_file_select_field = String.join(",",
            repos_file_id, repos_file_name, repos_file_status, repos_file_path);

    /**
     * Header fields read by queryRepoInfo, addRepoFiles, deleteRepoById and deleteRepoFiles;
     * status, type, repo_source, index_method and modifytime must stay in this list for them to
     * work.
     */
    private static final String repo_select_field = String.join(",",
            "id", "number", "name", "useorg", "repo_source",
            "desc", "status", "index_method", "type", "modifytime");

    /**
     * Validates params, builds one gai_repo_info object with a doc_manage entry per file, saves
     * it, then dispatches the processing task. Id, number and name are returned only if the
     * dispatch started; otherwise the saved repository is marked "D" and an exception is thrown,
     * so the record stays stored.
     */
    public static RepoDataInfo createRepo(String methodHeaderDesc, GaiRepoCreateParams params) {
        return GaiMService.execute(String.format("%s-创建问答知识库", methodHeaderDesc), params, p -> {
            RequestContext rc = RequestContext.get();
            long currUserId = rc.getCurrUserId();
            String repoName = params.getName();
            String repoType = params.getType();
            long useOrg = params.getUseOrg();
            String indexMethod = params.getIndexMethod();
            String desc = params.getDesc();
            String chunkStrategy = params.getChunkStrategy();
            List<GaiRepoCreateParams.RepoFileParam> fileInfos = params.getFileInfos();
            // The default is applied before validation, so an empty strategy passes the strategy
            // check in checkMustParams.
            if (StringUtils.isEmpty(chunkStrategy)) {
                chunkStrategy = ChunkRule.ChunkStrategy.BASE_FIXED_LENGTH.getStrategy();
            }

            // Throws one combined message naming every failing field; any problem stops creation
            // before anything is saved.
            checkMustParams(repoName, repoType, useOrg, fileInfos, chunkStrategy);
            //单据字段赋值
            List<GaiEmbeddingData> useableEmbeddings = getGaiUseableEmbedding();
            // getGaiUseableEmbedding builds a new list, so the empty case is the one that matters:
            // with no active embedding model in the instance list, creation fails.
            if (useableEmbeddings == null || useableEmbeddings.isEmpty()) {
                //无可用embedding
                GaiExceptionUtil.throwGaiException(GaiErrorCode.RAG_REPO_EMBEDDING_LLM_ERR);
            }
            // Without an explicit index method, the first usable model in LLM declaration order is
            // taken; if two models qualify, the one declared first wins.
            if (StringUtils.isEmpty(indexMethod)) {
                indexMethod = useableEmbeddings.get(0).getNumber();
            }
            DynamicObject repoInfo = BusinessDataServiceHelper.newDynamicObject("gai_repo_info");
            // The number comes from the coding rule of the entity and is generated against the
            // still-empty object.
            String repoNumber = CodeRuleServiceHelper.getNumber(repoInfo.getDataEntityType().getName(), repoInfo, null);
            // The id is generated here rather than on save so it is known for the log lines, the
            // dispatch call and the status updates.
            long repoId = ORM.create().genLongId("gai_repo_info");
            repoInfo.set("id", repoId);
            repoInfo.set("name", repoName);
            repoInfo.set("number", repoNumber);
            repoInfo.set("useorg", useOrg);
            repoInfo.set("type", repoType);
            repoInfo.set("chunk_strategy", chunkStrategy);
            repoInfo.set("creator", currUserId);
            repoInfo.set("desc", desc);
            repoInfo.set("enable", "1");
            repoInfo.set("index_method", indexMethod);
            repoInfo.set("status", "A");// 文件创建状态
            repoInfo.set("repo_source", "ms");// 微服务文件创建来源
            // checkMustParams has already rejected a null or empty list, so this is always the
            // list size here.
            repoInfo.set("file_total", fileInfos != null ? fileInfos.size() : 0);
            DynamicObjectCollection docs = repoInfo.getDynamicObjectCollection("doc_manage");
            logger.info("【GPT-微服务服务】创建问答知识库-入库开始，repoId:{}", repoId);
            // Every entry starts at file status "A", and its file_source is derived from the
            // repository type and file type by getFileSource.
            for (GaiRepoCreateParams.RepoFileParam f : fileInfos) {
                DynamicObject doc = docs.addNew();
                doc.set("file_name", f.getFileName());
                doc.set("file_type", f.getFileType());
                doc.set("file_path", f.getFilePath());
                doc.set("file_size", f.getFileSize());
                doc.set("file_status", "A");// 文件创建状态
                //新增文件的来源值
                doc.set("file_source", getFileSource(repoType, f.getFileType()));
            }
            SaveServiceHelper.save(new DynamicObject[]{repoInfo});
            logger.info("【GPT-微服务服务】创建问答知识库-入库完成，repoId:{}", repoId);
            // Dispatch happens after the save, so the repository and its entries are already
            // stored whatever the outcome.
            boolean start = RepoDispatchService.dispatchTask(repoId);
            //知识库状态处理
            if (start) {
                // Status is written by direct SQL rather than through the saved object; "B" is the
                // value checkExistAndRunning refuses.
                DB.update(DBRoute.of("aidb"), "update t_gai_repo_info set fstatus=? where fid = ?",
                        new Object[]{"B", repoId});
                logger.info("【GPT-微服务服务】问答知识库，repoId:{}-任务启动成功", repoId);
                return new RepoDataInfo(repoId, repoNumber, repoName);
            } else {
                //状态改为失败状态
                DB.update(DBRoute.of("aidb"), "update t_gai_repo_info set fstatus=? where fid = ?",
                        new Object[]{"D", repoId});
                // Reached after the status is set to "D", so the caller gets an error while the
                // repository record remains.
                throw new KDBizException(GaiExceptionUtil.buildErr(GaiErrorCode.RAG_REPO_TASK_ERR));
            }
        });
    }

    /**
     * Reads the repository header plus algorithm progress, then in finally may trigger a task-time
     * check. The locals default to "B", 0 and 0 and are overwritten only after a successful read,
     * so if the read throws, finally evaluates the check with status "B" and modify time 0.
     */
    public static GaiRepoData queryRepoInfo(String methodHeaderDesc, long repoId) {
        String repoStatus = "B";
        float repoProcess = 0f;
        long repoModifyTime = 0L;
        try {
            GaiRepoData repoData = GaiMService.execute(String.format("%s-查询知识库信息", methodHeaderDesc), repoId, p -> {
                // The filter value p is the repoId handed to execute.
                DynamicObject repoObj = QueryServiceHelper.queryOne("gai_repo_info",
                        repo_select_field, new QFilter[]{new QFilter("id", "=", p)});
                long id = repoObj.getLong("id");
                String status = repoObj.getString("status");
                String number = repoObj.getString("number");
                String name = repoObj.getString("name");
                Long useorg = repoObj.getLong("useorg");
                String desc = repoObj.getString("desc");
                String indexMethod = repoObj.getString("index_method");
                String type = repoObj.getString("type");//repo_type
                // Epoch milliseconds; this value feeds the staleness check in finally.
                long modifytime = repoObj.getDate("modifytime").getTime();
                //算法执行进度
                float process = RepoService.algoRepoTaskProcess(p);
                return new GaiRepoData(id, number, name, useorg, indexMethod, type, desc, status, process, modifytime);
            });
            repoStatus = repoData.getStatus();
            repoProcess = repoData.getProcess();
            repoModifyTime = repoData.getLastModifytime();
            return repoData;
        } finally {
            long currentTime = System.currentTimeMillis();
            // 任务运行中或未完成且超过两小时未更新时检查任务
            if (("B".equals(repoStatus) || repoProcess < 1.0f)
                    && currentTime - repoModifyTime >= RepoService.task_timeout) {
                RepoService.checkRepoTaskTime(repoId, repoProcess, repoModifyTime);
            }
        }
    }

    /**
     * Selecting entry fields on gai_repo_info yields one row per doc_manage entry, each mapped to
     * id, name, path and status.
     */
    public static List<GaiRepoFileData> queryRepoFilesInfo(String methodHeaderDesc, long repoId) {
        return GaiMService.execute(String.format("%s-查询知识库文件列表信息", methodHeaderDesc),
                repoId, p -> {
                    DynamicObjectCollection repoObjs = QueryServiceHelper.query("gai_repo_info",
                            repo_file_select_field, new QFilter[]{new QFilter("id", "=", p)});
                    List<GaiRepoFileData> files;
                    // With no matching rows the result is Collections.emptyList(), which callers
                    // cannot add to.
                    if (repoObjs != null && repoObjs.size() > 0) {
                        files = new ArrayList<>(repoObjs.size());
                        for (DynamicObject repoObj : repoObjs) {
                            Long fileId = repoObj.getLong(repos_file_id);
                            String name = repoObj.getString(repos_file_name);
                            String path = repoObj.getString(repos_file_path);
                            String status = repoObj.getString(repos_file_status);
                            files.add(new GaiRepoFileData(fileId, name, path, status));
                        }
                    } else {
                        files = Collections.emptyList();
                    }
                    return files;
                });
    }

    /**
     * Uses the same filter as getGaiUseableEmbedding: active embedding models whose number is in
     * the AiccService instance list, in LLM declaration order.
     */
    public static List<GaiEmbeddingData> queryIndexMethod(String methodHeaderDesc) {
        return GaiMService.execute(String.format("%s-查询知识库索可用引方式",
                methodHeaderDesc), null, o -> {
            LLM[] llms = LLM.values();
            List<String> instanceList = AiccService.getAiccInstanceList();
            List<GaiEmbeddingData> list = new ArrayList<>(llms.length);
            for (LLM llm : llms) {
                if (llm.isActive() && llm.getModelType() == LLM.ModelType.EMBEDDING
                        && instanceList.contains(llm.getNumber())) {
                    list.add(new GaiEmbeddingData(llm.getNumber(), llm.getName()));
                }
            }
            return list;
        });
    }

    /**
     * Validates the repository and files, inserts each file by SQL with a fresh entry id,
     * dispatches the task, then sets status and raises ffiletotal by the number of files added.
     */
    public static boolean addRepoFiles(String methodHeaderDesc, GaiRepoAddFileParams params) {
        return GaiMService.execute(String.format("%s-新增知识库文件", methodHeaderDesc), params, p -> {
            long repoId = params.getRepoId();
            List<GaiRepoCreateParams.RepoFileParam> fileInfos = params.getFileInfos();
            DynamicObject repoObj = QueryServiceHelper.queryOne("gai_repo_info",
                    repo_select_field, new QFilter[]{new QFilter("id", "=", repoId)});
            checkExistAndRunning(repoObj);
            StringBuilder msg = new StringBuilder();
            String repoType = repoObj.getString("type");
            // msg starts empty, so only file problems are reported; a null or empty fileInfos
            // throws here, so fileInfos is non-empty below.
            checkMustFilesParams(msg, repoType, fileInfos);

            String status = repoObj.getString("status");
            if ("B".equals(status)) {
                logger.info("【知识库】任务运行中，请完成后再操作。");
                GaiExceptionUtil.throwGaiException(GaiErrorCode.RAG_REPO_RUNNING_ERR);
            }
            int size = fileInfos.size();
            // One id per file, generated in a single batch and indexed in step with fileInfos.
            long[] ids = ORM.create().genLongIds("gai_repo_info", size);
            // Inserts straight into the entry table: FID is the repository id, FENTRYID the new
            // entry id, file status "A", creation time the moment of insert.
            String sql = "INSERT INTO T_GAI_REPO_DOC_MANAGE (FID,FENTRYID," +
                    "FFILENAME,FFILESTATUS,FFILEPATH,FFILESIZE,FFILETYPE,FCREATEDATE," +
                    "FFILESOURCE) VALUES (?,?,?,?,?,?,?,?,?)";
            for (int i = 0; i < fileInfos.size(); i++) {
                GaiRepoCreateParams.RepoFileParam fileParam = fileInfos.get(i);
                insertOneFile(repoId, repoType, ids[i], sql, fileParam);
            }
            boolean start = RepoDispatchService.dispatchTask(repoId);
            // The inserts bypass the header, so file_total still holds the count from before this
            // call, and the new total is that plus size; 3 existing plus 2 added gives 5.
            DynamicObject repo = QueryServiceHelper.queryOne("gai_repo_info",
                    "file_total", new QFilter[]{new QFilter("id", "=", repoId)});
            int repoFileTotal = repo.getInt("file_total");
            if (start) {
                DB.update(DBRoute.of("aidb"),
                        "update t_gai_repo_info set fstatus=?,ffiletotal=? where fid = ?",
                        new Object[]{"B", repoFileTotal + size, repoId});
            } else {
                // The total is written on failure too, before the exception is thrown.
                DB.update(DBRoute.of("aidb"),
                        "update t_gai_repo_info set fstatus=?,ffiletotal=? where fid = ?",
                        new Object[]{"D", repoFileTotal + size, repoId});
                GaiExceptionUtil.throwGaiException(GaiErrorCode.RAG_REPO_TASK_ERR);
            }
            return true;
        });
    }

    /**
     * Refuses a missing or running repository, has RepoService delete its data, then deletes the
     * gai_repo_info record. The second argument to delRepoByIds is true only when repo_source
     * equals "dev" ignoring case; repositories made by createRepo have source "ms" and pass false.
     */
    public static boolean deleteRepoById(String methodHeaderDesc, long repoId) {
        // 获取知识库对象
        return GaiMService.execute(String.format("%s-删除知识库", methodHeaderDesc), repoId, p -> {
            DynamicObject repoObj = QueryServiceHelper.queryOne("gai_repo_info",
                    repo_select_field, new QFilter[]{new QFilter("id", "=", p)});
            checkExistAndRunning(repoObj);
            // 删除的文件包含 原文件
            boolean del = "dev".equalsIgnoreCase(repoObj.getString("repo_source"));
            RepoService.delRepoByIds(new Object[]{ p }, del);
            IDataEntityType repoEntityType = EntityMetadataCache.getDataEntityType("gai_repo_info");
            DeleteServiceHelper.delete(repoEntityType, new Object[] { p });
            return true;
        });
    }

    /**
     * Removes vectors, chunk rows and entry rows for the given files, recounts the remaining
     * entries into ffiletotal, deletes original files for "dev" repositories and finally refreshes
     * the repository status.
     */
    public static boolean deleteRepoFiles(String methodHeaderDesc, GaiRepoDelFileParams delFileParams) {
        return GaiMService.execute(String.format("%s-删除知识库中文件", methodHeaderDesc),
                delFileParams, params -> {
            long repoId = params.getRepoId();
            long[] fileIds = params.getFileIds();
            // repoId must be positive and at least one file id must be given.
            if (repoId <= 0 || fileIds == null || fileIds.length <= 0) {
                GaiExceptionUtil.throwGaiException(GaiErrorCode.RAG_REPO_PARAMS_ERR);
            }
            DynamicObject repoObj = QueryServiceHelper.queryOne("gai_repo_info",
                    repo_select_field, new QFilter[]{new QFilter("id", "=", repoId)});
            checkExistAndRunning(repoObj);
            String indexMethod = repoObj.getString("index_method");
            // The model parsed from the repository's index method selects the Milvus executor
            // holding this repository's vectors.
            LLM llm = LLM.parse(indexMethod);
            // 可根据file_id来删除对应chunkid
            DynamicObjectCollection dids = QueryServiceHelper.query("gai_text_chunk", "id",
                    new QFilter[]{new QFilter("repoid", "=", repoId).and("fileid", "in", fileIds)});
            // Chunk ids are collected before the gai_text_chunk rows are deleted, because those
            // rows are where the ids for the Milvus delete come from.
            if (dids != null) {
                List<Long> ids = dids.stream().map(o -> o.getLong("id")).collect(Collectors.toList());
                logger.info("【GPT-RAG-微服务服务】删除知识库中文件,块IDS:{}", ids);
                if (!ids.isEmpty()) {
                    MilvusService.getExecutor(llm).delByIdList(ids);
                }
            }
            DeleteServiceHelper.delete("gai_text_chunk",
                    new QFilter[]{new QFilter("repoid", "=", repoId).and("fileid", "in", fileIds)});
            String repoSource = repoObj.getString("repo_source");
            // 开发平台创建的知识库，需在删除分录前取出原文件路径
            DynamicObjectCollection repoObjPaths = null;
            // Paths must be read before the entry rows are deleted below, since they can no longer
            // be queried afterwards.
            if ("dev".equalsIgnoreCase(repoSource)) {
                repoObjPaths = QueryServiceHelper.query("gai_repo_info",
                        "doc_manage.file_path", new QFilter[]{new QFilter("id", "=", repoId)
                                .and("doc_manage.id", "in", fileIds)});
            }
            StringBuilder sql = new StringBuilder();
            sql.append("delete t_gai_repo_doc_manage ");
            sql.append("where fid = ? ");
            sql.append("and fentryid in (");
            // One placeholder per file id; 3 ids give "in (?,?,?)" with params [repoId, id1, id2,
            // id3].
            sql.append(String.join(",", Collections.nCopies(fileIds.length, "?")));
            sql.append(')');
            Object[] sqlParams = new Object[fileIds.length + 1];
            sqlParams[0] = repoId;
            for (int i = 0; i < fileIds.length; i++) {
                sqlParams[i + 1] = fileIds[i];
            }
            DB.execute(DBRoute.of("aidb"), sql.toString(), sqlParams);
            // The total is recounted from the remaining entries rather than subtracted, so ids
            // that matched no entry do not change it.
            String docCountSql = "select count(1)  from t_gai_repo_doc_manage  where fid=? ";
            int totalCount = DB.query(DBRoute.of("aidb"), docCountSql,
                    new Object[]{repoId}, resultSet -> {
                        // count(1) returns exactly one row, so the result of next() is not
                        // checked.
                        resultSet.next();
                        return resultSet.getInt(1);
                    });
            //更新知识库文件总数
            DB.update(DBRoute.of("aidb"), "update t_gai_repo_info set ffiletotal=? where fid = ?",
                    new Object[]{totalCount, repoId});

            if ("dev".equalsIgnoreCase(repoSource)) {
                // 如果知识库为开发平台创建 删除原文件
                if (repoObjPaths != null) {
                    for (DynamicObject repoObjPath : repoObjPaths) {
                        String path = repoObjPath.getString("doc_manage.file_path");
                        FileServiceFactory.getAttachmentFileService().delete(path);
                    }
                }
            } else {
                logger.info("【GPT-RAG-微服务服务】删除知识库中文件，非开发平台创建来源，不处理原文件");
            }
            // Called last, once entries, counts and original files are settled.
            RepoService.updateRepoStatus(repoId);
            return true;
        });
    }

    /**
     * Validates the request, searches all given repositories with the embedding model of the first
     * one, and fills in a title and url for each chunk that lacks both.
     */
    public static List<GaiRepoSearchData> search(String methodHeaderDesc, GaiRagSearchParams searchParams) {
        return GaiMService.execute(String.format("%s-知识库检索", methodHeaderDesc), searchParams, p -> {
            List<Long> repoIds = p.getRepoIds();
            if (repoIds == null || repoIds.size() <= 0) {
                throw new KDBizException(GaiExceptionUtil.buildExtMsgErr(GaiErrorCode.RAG_REPO_SEARCH_PARAMS_ERR, "知识库不为空"));
            }
            String input = p.getInput();
            int topK = p.getTopK();
            if (StringUtils.isEmpty(input)) {
                throw new KDBizException(GaiExceptionUtil.buildExtMsgErr(GaiErrorCode.RAG_REPO_SEARCH_PARAMS_ERR, "待检索文本内容不为空"));
            }

            // Accepted input is 1 to 1000 characters and topK 1 to 20 inclusive; topK 0 or 21 is
            // rejected.
            if (input.length() > 1000) {
                throw new KDBizException(GaiExceptionUtil.buildExtMsgErr(GaiErrorCode.RAG_REPO_SEARCH_PARAMS_ERR, "待检索文本内容需要在1000字符以内"));
            }
            if (topK < 1 || topK > 20) {
                throw new KDBizException(GaiExceptionUtil.buildExtMsgErr(GaiErrorCode.RAG_REPO_SEARCH_PARAMS_ERR, "TopK值为[1,20]"));
            }
            // 根据一个知识库id获取对应的LLM
            long repoId = repoIds.get(0);
            // Only the first repository decides the model; the other ids are searched with that
            // same model.
            RepoVO repoInfo = RepoService.getRepoInfo(repoId);
            LLM embeddingModel = repoInfo.getLlm();
            // 检索
            List<Chunk> chunkList = EmbeddingServiceFactory
                    .getExecutor(embeddingModel).search(repoIds, input, topK);
            List<GaiRepoSearchData> searchDatas = new ArrayList<>();
            if (chunkList != null && chunkList.size() > 0) {
                for (Chunk chunk : chunkList) {
                    long repositoryId = chunk.getRepositoryId();
                    long chunkId = chunk.getId();
                    String title = chunk.getTitle();
                    String url = chunk.getUrl();
                    String chunkContent = chunk.getChunk();
                    Long businessId = chunk.getBusinessId();
                    // When a chunk carries neither title nor url, both are taken from the file the
                    // chunk belongs to.
                    if (kd.bos.dataentity.utils.StringUtils.isEmpty(title)
                            && kd.bos.dataentity.utils.StringUtils.isEmpty(url)) {
                        RepoFileVO repoFileVO = RepoService.getFileByChunkId(chunkId);
                        String fileSource = repoFileVO.getSource();
                        // "doc" and "code" are the sources getFileSource gives to attached files,
                        // so the file name and a preview url built from the stored path are used;
                        // other sources, such as "html", use the file's own title and url.
                        if ("doc".equals(fileSource) || "code".equals(fileSource)) {
                            // 文件附件模式
                            String path = repoFileVO.getPath();
                            title = repoFileVO.getName();
                            url = FilePreviewService.getPreviewUrl(path);
                        } else {
                            // 文件 原生模式
                            title = repoFileVO.getTitle();
                            url = repoFileVO.getUrl();
                        }
                    } else {
                        // Reached when title or url is set; url may still be empty or null here
                        // and is used as is.
                        boolean isNextCloud = url != null && url.startsWith("{domainContextUrl}");
                        if (isNextCloud) {
                            // 替换域名上下文占位符
                            String domainContextUrl = UrlService.getDomainContextUrl();
                            // replaceFirst takes a regex, so the braces are escaped, and only the
                            // first placeholder is replaced.
                            url = url.replaceFirst("\\{domainContextUrl\\}", domainContextUrl);
                        }
                    }
                    searchDatas.add(new GaiRepoSearchData(chunkId, repositoryId,
                            chunkContent, title, url, businessId));
                }
            }
            return searchDatas;
        });
    }

    /**
     * Collects failing field names into one message; the org counts as valid when
     * OrgUnitServiceHelper returns a non-empty map for its "number" property. Throwing is left to
     * checkMustFilesParams, which reports these names together with any file problems.
     */
    private static void checkMustParams(String repoName, String repoType, long useOrg,
                                        List<GaiRepoCreateParams.RepoFileParam> fileInfos, String chunkStrategy) {
        StringBuilder msg = new StringBuilder();
        if (StringUtils.isEmpty(repoName)) msg.append("repoName,");
        if (StringUtils.isEmpty(repoType)) msg.append("type,");
        // Only the BASE_FIXED_LENGTH and CUSTOMIZE strategies are accepted; an empty value passes
        // here.
        if (!StringUtils.isEmpty(chunkStrategy) && !ChunkRule.ChunkStrategy.BASE_FIXED_LENGTH.getStrategy().equals(chunkStrategy)
                && !ChunkRule.ChunkStrategy.CUSTOMIZE.getStrategy().equals(chunkStrategy)) {
            msg.append("chunkStrategy,");
        }
        List<String> propList = new ArrayList<>();
        propList.add("number");
        Map<String, Object> orgInfo = OrgUnitServiceHelper.getOrgProperty(useOrg, propList);
        if (orgInfo == null || orgInfo.isEmpty()) {
            msg.append("useOrg,");
        }
        checkMustFilesParams(msg, repoType, fileInfos);
    }

    /**
     * Appends to the caller's msg and throws if msg is non-empty at the end, so it also raises
     * errors already collected by checkMustParams.
     */
    private static void checkMustFilesParams(StringBuilder msg, String repoType,
                                             List<GaiRepoCreateParams.RepoFileParam> fileInfos) {
        if (fileInfos == null || fileInfos.isEmpty()) {
            msg.append("fileInfos,");
        } else {
            // Each size must lie in (0, 104857600]; a size of 0 or 104857601 fails.
            boolean outOfRange = fileInfos.stream()
                    .anyMatch(f -> f.getFileSize() > max_file_size || f.getFileSize() <= 0);
            if (outOfRange) {
                msg.append("文件大小不满足：大于0MB或小于等于100MB 要求,");
            }
            if ("kd_code_gen".equals(repoType)) {
                // For code-generation repositories the type only has to contain "json", so
                // "application/json" passes; other types must exactly match an entry of
                // Constant.RepoInfo.handle_file_type.
                boolean typefail = !fileInfos.stream().allMatch(f -> f.getFileType().contains("json"));
                if (typefail) {
                    msg.append("代码生成知识库，文件类型必须都为json,");
                }
            } else {
                boolean typeMatch = fileInfos.stream()
                        .allMatch(f -> Arrays.asList(Constant.RepoInfo.handle_file_type).contains(f.getFileType()));
                if (!typeMatch) {
                    msg.append("问答知识库，文件类型必须为：text,pdf,json,");
                }
            }
        }
        // A missing name plus an empty file list gives "repoName,fileInfos,参数不合规".
        if (StringUtils.isNotEmpty(msg.toString())) {
            msg.append("参数不合规");
            GaiExceptionUtil.throwGaiException(GaiErrorCode.RAG_REPO_PARAMS_ERR, msg.toString());
        }
    }

    /**
     * Writes one entry row with status "A"; the creation time is taken separately for each file at
     * insert time.
     */
    private static void insertOneFile(long repoId, String repoType, long id, String sql, GaiRepoCreateParams.RepoFileParam fileParam) {
        DB.update(DBRoute.of("aidb"), sql,
                new Object[]{repoId, id,
                        fileParam.getFileName(), "A",
                        fileParam.getFilePath(), fileParam.getFileSize(),
                        fileParam.getFileType(), new Timestamp(System.currentTimeMillis()),
                        getFileSource(repoType, fileParam.getFileType())});
    }

    /**
     * A null repository throws the not-exists error and status "B" throws the running error; any
     * other status returns normally.
     */
    private static void checkExistAndRunning(DynamicObject repoObj) {
        //判断知识库是否存在
        if (null != repoObj) {
            // 判断是否处于运行中状态，运行中则中断
            String status = repoObj.getString("status");
            if ("B".equals(status)) {
                logger.info("【知识库】任务运行中，请完成后再操作。");
                GaiExceptionUtil.throwGaiException(GaiErrorCode.RAG_REPO_RUNNING_ERR);
            }
        } else {
            GaiExceptionUtil.throwGaiException(GaiErrorCode.RAG_REPO_EXEIT_ERR);
        }
    }

    /**
     * Same filter as queryIndexMethod without the execute wrapper; returns a new list, possibly
     * empty.
     */
    private static List<GaiEmbeddingData> getGaiUseableEmbedding() {
        LLM[] llms = LLM.values();
        List<String> instanceList = AiccService.getAiccInstanceList();
        List<GaiEmbeddingData> list = new ArrayList<>(llms.length);
        for (LLM llm : llms) {
            if (llm.isActive() && llm.getModelType() == LLM.ModelType.EMBEDDING
                    && instanceList.contains(llm.getNumber())) {
                list.add(new GaiEmbeddingData(llm.getNumber(), llm.getName()));
            }
        }
        return list;
    }

    /**
     * "kd_code_gen" maps to "code" whatever the file type; "qa" with a type containing "json" maps
     * to "html"; everything else maps to "doc". For a "qa" repository fileType must not be null,
     * since contains is called on it. For example, ("qa", "json") gives "html" and ("qa", "pdf")
     * gives "doc".
     */
    private static String getFileSource(String repoType, String fileType) {
        String fileSource;
        if ("kd_code_gen".equals(repoType)) {
            fileSource = "code";
        } else if ("qa".equals(repoType) && fileType.contains("json")) {
            fileSource = "html";
        } else {
            fileSource = "doc";
        }
        return fileSource;
    }
}
