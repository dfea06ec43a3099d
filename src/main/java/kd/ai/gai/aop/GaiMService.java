/*
 * Wraps a caller-supplied function in a shared service envelope that logs each stage against the
 * request id, runs a knowledge-base license check chosen by product version and parameter type,
 * rejects an empty string parameter, then applies the function and returns its result. Any
 * exception is logged and rethrown as a KDBizException. A KDBizException that already carries an
 * error code passes through unchanged, and every other failure is replaced by the
 * RAG_REPO_PARAMS_ERR error.
 */
package kd.ai.gai.aop;

import com.alibaba.fastjson.JSON;

import java.util.Objects;
import java.util.function.Function;

import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.code.GaiExceptionUtil;
import kd.ai.gai.core.helper.GPTLicenseHelper;
import kd.ai.gai.pojo.AbsRagParams;
import kd.ai.gai.pojo.GaiRagSearchParams;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.license.LicenseServiceHelper;

public class GaiMService {

    private static final Log logger = LogFactory.getLog(GaiMService.class);

    /**
     * methodDesc only labels log lines, and param reaches func unchanged. A null param is not an
     * instance of any checked type, so it skips both license branches and the empty-string check.
     */
    public static <T, R> R execute(String methodDesc, T param, Function<T, R> func) {
        String requestId = RequestContext.get().getRequestId();
        logger.info("【GPT-接口服务】{}-开始，requestId:{}", methodDesc, requestId);
        try {

            // license校验
            String version = LicenseServiceHelper.getProductVersion();
            logger.info("【GPT-接口服务】{}-{}许可校验-开始，requestId:{}", methodDesc, version, requestId);
            // 1.0至6.0版本的知识库参数需要校验
            if (("1.0".equalsIgnoreCase(version) || "2.0".equalsIgnoreCase(version) || "3.0".equalsIgnoreCase(version) || "4.0".equalsIgnoreCase(version) || "5.0".equalsIgnoreCase(version) || "6.0".equalsIgnoreCase(version))
            && param instanceof AbsRagParams) {
                // For versions 1.0 through 6.0, any AbsRagParams instance is checked. On other
                // versions, such as 7.0, an AbsRagParams that is not a GaiRagSearchParams skips
                // the check.
                GPTLicenseHelper.checkLic("ai_gai_reporag", 0L);
            }

            // 其他情况下，知识库召回参数需要进行许可校验
            else if (param instanceof GaiRagSearchParams) {
                // Both branches check the same license key with 0L.
                GPTLicenseHelper.checkLic("ai_gai_reporag", 0L);
            }
            logger.info("【GPT-接口服务】{}-许可校验-结束，requestId:{}", methodDesc, requestId);

            logger.info("【GPT-接口服务】{},param:{}-开始，requestId:{}", methodDesc, SerializationUtils.toJsonString(param), requestId);
            // 入参校验，如果为String类型的空，则直接抛异常返回
            if (param instanceof String && StringUtils.isEmpty((String) param)) {
                // Only a String parameter is checked here, and an empty one fails before func
                // runs, with the same error code used for generic failures.
                throw new KDBizException(GaiExceptionUtil.buildErr(GaiErrorCode.RAG_REPO_PARAMS_ERR));
            }

            logger.info("【GPT-接口服务】{}-开始执行自定义函数，requestId:{}", methodDesc, requestId);
            R result = func.apply(param);
            // The result is serialized only for logging. If fastjson cannot serialize it, the
            // exception raised here becomes the generic error below even though func succeeded.
            logger.info("【GPT-接口服务】{}-自定义函数执行结束，requestId:{}，响应结果:{}", methodDesc, requestId, JSON.toJSONString(result));

            return result;

        } catch (Exception e) {
            logger.error("【GPT-接口服务】{}-异常，requestId:{},errMsg:{}", methodDesc, requestId, e.getMessage(), e);
            if (e instanceof KDBizException) {
                KDBizException ex = (KDBizException) e;
                ErrorCode errorCode = ex.getErrorCode();
                // A business exception without an error code is replaced, so callers receive a
                // coded error.
                if (Objects.isNull(errorCode)) {
                    throw new KDBizException(GaiExceptionUtil.buildErr(GaiErrorCode.RAG_REPO_PARAMS_ERR));
                }
                // Keeps the original error code and message.
                throw e;
            } else {
                throw new KDBizException(GaiExceptionUtil.buildErr(GaiErrorCode.RAG_REPO_PARAMS_ERR));
            }
        }

    }
}
