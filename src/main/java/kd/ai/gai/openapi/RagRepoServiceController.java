/*
 * Exposes knowledge-base (RAG repository) endpoints under /rag/repo for listing embedding models,
 * creating, inspecting and deleting repositories, adding and removing their files, and searching
 * them. Every endpoint follows one pattern: it reads the X-Request-Id header, calls the matching
 * RagHelper method with METHOD_DESC as the first argument, and wraps the return value with
 * CustomApiResult.success. Any exception from the helper goes to buildErrorResult, which picks the
 * error code and logs the failure with the request id. Clients therefore receive a failure result
 * rather than an exception.
 */
package kd.ai.gai.openapi;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.domain.vo.RepoDataInfo;
import kd.ai.gai.dto.GaiEmbeddingData;
import kd.ai.gai.dto.GaiRepoData;
import kd.ai.gai.dto.GaiRepoFileData;
import kd.ai.gai.dto.GaiRepoSearchData;
import kd.ai.gai.helper.RagHelper;
import kd.ai.gai.pojo.GaiRagSearchParams;
import kd.ai.gai.pojo.GaiRepoAddFileParams;
import kd.ai.gai.pojo.GaiRepoCreateParams;
import kd.ai.gai.pojo.GaiRepoDelFileParams;
import kd.bos.context.RequestContext;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiHeader;
import kd.bos.openapi.common.custom.annotation.ApiHeaders;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.custom.annotation.ApiResponseBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.openapi.service.context.ServiceApiContext;

@ApiController(value = "gai", desc = "RAG-知识库接口")
@ApiMapping("/rag/repo")
public class RagRepoServiceController implements Serializable {

	private static final Log logger = LogFactory.getLog(RagRepoServiceController.class);
	/**
	 * Label passed as the first argument to every RagHelper call in this class.
	 */
	private static final String METHOD_DESC = "OpenAPI";

	@ApiPostMapping(value = "/queryIndexMethod", desc = "查询可用索引方式（embedding 模型）接口")
	@ApiHeaders({@ApiHeader(name = "X-Request-Id", desc = "业务请求ID")})
	public CustomApiResult<@ApiResponseBody List<GaiEmbeddingData>> queryIndexMethod() {
		CustomApiResult result;
		// The header lookup sits outside the try block, so an exception while reading the request
		// is not turned into an error result by buildErrorResult. A missing header simply yields a
		// null requestId.
		Map<String, String> headers = ServiceApiContext.getRequest().getRequestHeaders();
		String requestId = headers.get("X-Request-Id");
		try{
			// Storing the header value on the current RequestContext makes the business request id
			// available to code that reads the context, not just to the error log.
			RequestContext.get().setRequestId(requestId);
			// 获取所有可用embedding模型
			List<GaiEmbeddingData> gaiEmbeddings = RagHelper.queryIndexMethod(METHOD_DESC);
			// 组装返回结果data
			result = CustomApiResult.success(gaiEmbeddings);
		}catch (Exception e){
			result = buildErrorResult(requestId, e);
		}
		return result;
	}

	@ApiPostMapping(value = "/createRepo", desc = "创建问答知识库接口")
	@ApiHeaders({@ApiHeader(name = "X-Request-Id", desc = "业务请求ID")})
	public CustomApiResult<@ApiResponseBody RepoDataInfo> createRepo(@ApiRequestBody GaiRepoCreateParams createParams) {
		CustomApiResult result;
		Map<String, String> headers = ServiceApiContext.getRequest().getRequestHeaders();
		String requestId = headers.get("X-Request-Id");
		// This endpoint does not copy requestId into RequestContext, unlike most others here. The
		// id is used only when buildErrorResult logs a failure.
		try{
			// 创建知识库
			RepoDataInfo repoDataInfo = RagHelper.createRepo(METHOD_DESC, createParams);
			// 组装返回结果data
			result = CustomApiResult.success(repoDataInfo);
		}catch (Exception e){
			result = buildErrorResult(requestId, e);
		}
		return result;
	}

	@ApiPostMapping(value = "/queryRepoInfo", desc = "查询知识库信息接口")
	@ApiHeaders({@ApiHeader(name = "X-Request-Id", desc = "业务请求ID")})
	public CustomApiResult<@ApiResponseBody GaiRepoData> queryRepoInfo(@ApiParam("知识库ID") long repoId) {
		CustomApiResult result;
		Map<String, String> headers = ServiceApiContext.getRequest().getRequestHeaders();
		String requestId = headers.get("X-Request-Id");
		try{
			RequestContext.get().setRequestId(requestId);
			// 获取问答知识库
			GaiRepoData repoDTO = RagHelper.queryRepoInfo(METHOD_DESC, repoId);
			// 组装返回结果data
			result = CustomApiResult.success(repoDTO);
		}catch (Exception e){
			result = buildErrorResult(requestId, e);
		}
		return result;
	}

	@ApiPostMapping(value = "/queryRepoFilesInfo", desc = "查询知识库文件列表信息接口")
	@ApiHeaders({@ApiHeader(name = "X-Request-Id", desc = "业务请求ID")})
	public CustomApiResult<@ApiResponseBody List<GaiRepoFileData>> queryRepoFilesInfo(@ApiParam("知识库ID") long repoId) {
		CustomApiResult result;
		Map<String, String> headers = ServiceApiContext.getRequest().getRequestHeaders();
		String requestId = headers.get("X-Request-Id");
		try{
			RequestContext.get().setRequestId(requestId);
			// 获取问答知识库文件信息列表
			List<GaiRepoFileData> repoFilesInfos = RagHelper.queryRepoFilesInfo(METHOD_DESC, repoId);
			// 组装返回结果data
			result = CustomApiResult.success(repoFilesInfos);
		}catch (Exception e){
			result = buildErrorResult(requestId, e);
		}
		return result;
	}

	@ApiPostMapping(value = "/addRepoFiles", desc = "新增知识库文件")
	@ApiHeaders({@ApiHeader(name = "X-Request-Id", desc = "业务请求ID")})
	public CustomApiResult<@ApiResponseBody Boolean> addRepoFiles(@ApiRequestBody GaiRepoAddFileParams params){
		CustomApiResult result;
		Map<String, String> headers = ServiceApiContext.getRequest().getRequestHeaders();
		String requestId = headers.get("X-Request-Id");
		// The boolean from RagHelper is returned as the data unchanged, so a false value still
		// produces a success result. Callers must check the data, not only the result status.
		try{
			// 新增知识库文件
			boolean success = RagHelper.addRepoFiles(METHOD_DESC, params);
			// 组装返回结果data
			result = CustomApiResult.success(success);
		}catch (Exception e){
			result = buildErrorResult(requestId, e);
		}
		return result;
	}

	@ApiPostMapping(value = "/deleteRepoById", desc = "删除文本问答知识库接口")
	@ApiHeaders({@ApiHeader(name = "X-Request-Id", desc = "业务请求ID")})
	public CustomApiResult<@ApiResponseBody Boolean> deleteRepoById(@ApiParam("知识库ID") long repoId) {
		CustomApiResult result;
		Map<String, String> headers = ServiceApiContext.getRequest().getRequestHeaders();
		String requestId = headers.get("X-Request-Id");
		try{
			RequestContext.get().setRequestId(requestId);
			// 删除问答知识库
			boolean success = RagHelper.deleteRepoById(METHOD_DESC, repoId);
			// 组装返回结果data
			result = CustomApiResult.success(success);
		}catch (Exception e){
			result = buildErrorResult(requestId, e);
		}
		return result;
	}

	@ApiPostMapping(value = "/deleteRepoFiles", desc = "删除知识库文本列表文件接口")
	@ApiHeaders({@ApiHeader(name = "X-Request-Id", desc = "业务请求ID")})
	public CustomApiResult<@ApiResponseBody Boolean> deleteRepoFiles(@ApiRequestBody GaiRepoDelFileParams params){
		CustomApiResult result;
		Map<String, String> headers = ServiceApiContext.getRequest().getRequestHeaders();
		String requestId = headers.get("X-Request-Id");
		try{
			RequestContext.get().setRequestId(requestId);
			// 删除知识库文本文件
			boolean success = RagHelper.deleteRepoFiles(METHOD_DESC, params);
			// 组装返回结果data
			result = CustomApiResult.success(success);
		}catch (Exception e){
			result = buildErrorResult(requestId, e);
		}
		return result;
	}

	@ApiPostMapping(value = "/search", desc = "知识库检索接口")
	@ApiHeaders({@ApiHeader(name = "X-Request-Id", desc = "业务请求ID")})
	public CustomApiResult<@ApiResponseBody List<GaiRepoSearchData>> search(@ApiRequestBody GaiRagSearchParams params){
		CustomApiResult result;
		Map<String, String> headers = ServiceApiContext.getRequest().getRequestHeaders();
		String requestId = headers.get("X-Request-Id");
		try{
			RequestContext.get().setRequestId(requestId);
			// 知识库检索
			List<GaiRepoSearchData> dataList = RagHelper.search(METHOD_DESC, params);
			// 组装返回结果data
			result = CustomApiResult.success(dataList);
		}catch (Exception e){
			result = buildErrorResult(requestId, e);
		}
		return result;
	}

	/**
	 * Maps an exception to a failure result. A KDBizException carrying an ErrorCode keeps that
	 * code and message. A KDBizException without one, and every other exception, are reported as
	 * OPENAPI_RAG_REPO_PARAMS_ERR. For example, a NullPointerException thrown inside RagHelper
	 * reaches the client with the parameter-error code and message.
	 */
	private CustomApiResult buildErrorResult(String requestId, Exception e){
		CustomApiResult result;
		if (e instanceof KDBizException) {
			ErrorCode errorCode = ((KDBizException) e).getErrorCode();
			// getErrorCode may return null; in that case the generic code is used instead of
			// dereferencing it.
			if (Objects.nonNull(errorCode)) {
				result = CustomApiResult.fail(errorCode.getCode(), errorCode.getMessage());
			} else {
				result = CustomApiResult.fail(GaiErrorCode.OPENAPI_RAG_REPO_PARAMS_ERR.getCode(), GaiErrorCode.OPENAPI_RAG_REPO_PARAMS_ERR.getMsg());
			}
		} else {
			result = CustomApiResult.fail(GaiErrorCode.OPENAPI_RAG_REPO_PARAMS_ERR.getCode(), GaiErrorCode.OPENAPI_RAG_REPO_PARAMS_ERR.getMsg());
		}
		// The exception is passed as the final argument after the values for the two placeholders.
		// The logged text shows the request id and the JSON form of the exact result the client
		// receives.
		logger.error("【GPT-OpenAPI接口】异常，requestId:{},errMsg:{}", requestId, JSON.toJSONString(result), e);
		return result;
	}
}
