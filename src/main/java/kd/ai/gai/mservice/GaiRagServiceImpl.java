/*
 * Exposes knowledge-repository (RAG) operations as microservice calls that return result maps
 * instead of throwing. Each public method builds a request id, stores it on the current
 * RequestContext, and parses its JSON argument into a params object when it takes one. It then
 * delegates to RagHelper, always passing METHOD_DESC first, and wraps the result with
 * MserviceResultHelper.buildOk. Any Throwable raised along the way goes to buildErrorResult, which
 * picks an error code, logs the failure and returns the error map under the same request id.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ai.gai.core.api.mservice.MserviceResultHelper;
import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.domain.vo.RepoDataInfo;
import kd.ai.gai.core.engine.json.JsonUtil;
import kd.ai.gai.dto.GaiEmbeddingData;
import kd.ai.gai.dto.GaiRepoData;
import kd.ai.gai.dto.GaiRepoFileData;
import kd.ai.gai.dto.GaiRepoSearchData;
import kd.ai.gai.helper.RagHelper;
import kd.ai.gai.pojo.GaiRagSearchParams;
import kd.ai.gai.pojo.GaiRepoAddFileParams;
import kd.ai.gai.pojo.GaiRepoCreateParams;
import kd.ai.gai.pojo.GaiRepoDelFileParams;
import kd.ai.gai.util.GaiMServiceUtils;
import kd.bos.context.RequestContext;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class GaiRagServiceImpl implements GaiRagService {

    private static final Log logger = LogFactory.getLog(GaiRagServiceImpl.class);

    /**
     * Passed as the first argument to every RagHelper call in this class.
     */
    private static final String METHOD_DESC = "微服务";

    @Override
    public Map<String, Object> createRepo(String paramsJson) {

        // Built before the try block so that the success map and the error map both carry this
        // same id.
        String requestId = MserviceResultHelper.buildRequestId();
        Map<String, Object> resp;
        try {
            // The id is placed on the request context before parsing, so it is already set if the
            // JSON turns out to be malformed.
            RequestContext.get().setRequestId(requestId);

            // 解析入参
            GaiRepoCreateParams params = (GaiRepoCreateParams) JsonUtil.fromJson(paramsJson, GaiRepoCreateParams.class);

            // 具体服务逻辑
            RepoDataInfo repo = RagHelper.createRepo(METHOD_DESC, params);

            // 返回结果
            Object convertResult = GaiMServiceUtils.pojoToObject(repo.getRepoId());
            // Only the new repository's id is converted and returned, not the whole RepoDataInfo.
            resp = MserviceResultHelper.buildOk(requestId, convertResult);
        } catch (Throwable e) {
            // Catching Throwable also covers JSON parse failures and runtime errors from the
            // helper, so callers receive an error map rather than an exception.
            resp = buildErrorResult(requestId, e);
        }

        return resp;
    }

    /**
     * Takes the repository id directly, so there is no JSON parsing step and only helper failures
     * reach the error path.
     */
    @Override
    public Map<String, Object> queryRepoInfo(long repoId) {

        String requestId = MserviceResultHelper.buildRequestId();
        Map<String, Object> resp;
        try {
            RequestContext.get().setRequestId(requestId);

            // 具体服务逻辑
            GaiRepoData repoDTO = RagHelper.queryRepoInfo(METHOD_DESC, repoId);

            // 返回结果
            Object convertResult = GaiMServiceUtils.pojoToObject(repoDTO);
            resp = MserviceResultHelper.buildOk(requestId, convertResult);
        } catch (Throwable e) {
            resp = buildErrorResult(requestId, e);
        }

        return resp;
    }

    /**
     * Returns the file list of one repository, converted as a whole by pojoToObject before it is
     * wrapped.
     */
    @Override
    public Map<String, Object> queryRepoFilesInfo(long repoId) {

        String requestId = MserviceResultHelper.buildRequestId();
        Map<String, Object> resp;
        try {
            RequestContext.get().setRequestId(requestId);

            // 具体服务逻辑
            List<GaiRepoFileData> repoFilesInfos = RagHelper.queryRepoFilesInfo(METHOD_DESC, repoId);

            // 返回结果
            Object convertResult = GaiMServiceUtils.pojoToObject(repoFilesInfos);
            resp = MserviceResultHelper.buildOk(requestId, convertResult);
        } catch (Throwable e) {
            resp = buildErrorResult(requestId, e);
        }

        return resp;
    }

    /**
     * Takes no input and returns the embedding entries listed by the helper, converted the same
     * way as the other list results.
     */
    @Override
    public Map<String, Object> queryIndexMethod() {

        String requestId = MserviceResultHelper.buildRequestId();
        Map<String, Object> resp;
        try {
            RequestContext.get().setRequestId(requestId);

            // 具体服务逻辑
            List<GaiEmbeddingData> gaiEmbeddings = RagHelper.queryIndexMethod(METHOD_DESC);

            // 返回结果
            Object convertResult = GaiMServiceUtils.pojoToObject(gaiEmbeddings);
            resp = MserviceResultHelper.buildOk(requestId, convertResult);
        } catch (Throwable e) {
            resp = buildErrorResult(requestId, e);
        }

        return resp;
    }

    /**
     * The boolean from the helper goes straight into buildOk without pojoToObject conversion,
     * unlike the object-returning methods.
     */
    @Override
    public Map<String, Object> addRepoFiles(String paramsJson) {

        String requestId = MserviceResultHelper.buildRequestId();
        Map<String, Object> resp;
        try {
            RequestContext.get().setRequestId(requestId);

            // 解析入参
            GaiRepoAddFileParams params = (GaiRepoAddFileParams) JsonUtil.fromJson(paramsJson, GaiRepoAddFileParams.class);

            // 具体服务逻辑
            boolean success = RagHelper.addRepoFiles(METHOD_DESC, params);

            // 返回结果
            resp = MserviceResultHelper.buildOk(requestId, success);
        } catch (Throwable e) {
            resp = buildErrorResult(requestId, e);
        }

        return resp;
    }

    /**
     * Same pattern as addRepoFiles, but keyed by a raw repository id with no JSON parsing.
     */
    @Override
    public Map<String, Object> deleteRepoById(long repoId) {

        String requestId = MserviceResultHelper.buildRequestId();
        Map<String, Object> resp;
        try {
            RequestContext.get().setRequestId(requestId);

            // 具体服务逻辑
            boolean success = RagHelper.deleteRepoById(METHOD_DESC, repoId);

            // 返回结果
            resp = MserviceResultHelper.buildOk(requestId, success);
        } catch (Throwable e) {
            resp = buildErrorResult(requestId, e);
        }

        return resp;
    }

    /**
     * Parses a file-deletion params object and returns the helper's boolean success flag
     * unconverted.
     */
    @Override
    public Map<String, Object> deleteRepoFiles(String paramsJson) {

        String requestId = MserviceResultHelper.buildRequestId();
        Map<String, Object> resp;
        try {
            RequestContext.get().setRequestId(requestId);

            // 解析入参
            GaiRepoDelFileParams params = (GaiRepoDelFileParams) JsonUtil.fromJson(paramsJson, GaiRepoDelFileParams.class);

            // 具体服务逻辑
            boolean success = RagHelper.deleteRepoFiles(METHOD_DESC, params);

            // 返回结果
            resp = MserviceResultHelper.buildOk(requestId, success);
        } catch (Throwable e) {
            resp = buildErrorResult(requestId, e);
        }

        return resp;
    }

    /**
     * Parses the search params, runs the search through the helper and returns the converted list
     * of hits.
     */
    @Override
    public Map<String, Object> search(String paramsJson) {

        String requestId = MserviceResultHelper.buildRequestId();
        Map<String, Object> resp;
        try {
            RequestContext.get().setRequestId(requestId);

            // 解析入参
            GaiRagSearchParams searchParams = (GaiRagSearchParams) JsonUtil.fromJson(paramsJson, GaiRagSearchParams.class);

            // 具体服务逻辑
            List<GaiRepoSearchData> datas = RagHelper.search(METHOD_DESC, searchParams);

            // 返回结果
            Object convertResult = GaiMServiceUtils.pojoToObject(datas);
            resp = MserviceResultHelper.buildOk(requestId, convertResult);
        } catch (Throwable e) {
            resp = buildErrorResult(requestId, e);
        }

        return resp;
    }


    /**
     * 构建错误返回值
     */
    private Map<String, Object> buildErrorResult(String requestId, Throwable e) {
        // A KDBizException that carries an error code keeps that code; anything else falls back to
        // RAG_REPO_PARAMS_ERR. That includes a KDBizException with a null code, or a runtime
        // exception thrown while parsing.
        Map<String, Object> resp;
        if (e instanceof KDBizException) {
            ErrorCode errorCode = ((KDBizException) e).getErrorCode();
            if (Objects.nonNull(errorCode)) {
                resp = MserviceResultHelper.buildErr(requestId, errorCode);
            }
            else {
                // A business exception with no code is reported like a non-business failure.
                resp = MserviceResultHelper.buildErr(requestId, GaiErrorCode.RAG_REPO_PARAMS_ERR);
            }
        }
        else {
            resp = MserviceResultHelper.buildErr(requestId, GaiErrorCode.RAG_REPO_PARAMS_ERR);
        }

        // The response is logged as JSON along with the throwable, so the log shows both the
        // returned error and its stack trace.
        logger.error("【GPT-微服务接口】异常，requestId:{},errMsg:{}", requestId, JSON.toJSONString(resp), e);

        return resp;
    }
}
