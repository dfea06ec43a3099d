/*
 * Exposes privacy-agreement operations as a microservice. It reports whether the current user or
 * tenant has agreed, signs or revokes an agreement, and returns agreement records as JSON. Every
 * method reads the caller's user id, tenant id or trace id from the thread's RequestContext, so
 * calls must run inside a request that has one set. The status and sign methods return the boolean
 * from GptPrivacyHelper or PrivacyAgreementService unchanged. The record methods wrap either the
 * result or the error in an APIResultHelper envelope and serialize it with fastjson.
 */
package kd.ai.gai.mservice;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

import kd.ai.gai.core.api.APIResultHelper;
import kd.ai.gai.core.helper.GptPrivacyHelper;
import kd.ai.gai.core.privacy.PrivacyAgreementService;
import kd.ai.gai.core.privacy.model.PrivacyAgreeRecord;
import kd.ai.gai.core.privacy.model.PrivacyAgreementType;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class GaiPrivacyServiceImpl implements GaiPrivacyService {

    private static final Log logger = LogFactory.getLog(GaiPrivacyServiceImpl.class);

    /**
     * 用户签署状态查询
     */
    public boolean isUserAgree() {
        logger.info("【GPT-微服务服务】隐私协议,用户签署状态查询-开始");
        // The user is always the current caller from RequestContext; this method takes no user id
        // parameter.
        boolean isAgree = GptPrivacyHelper.isUserAgree(RequestContext.get().getCurrUserId());
        logger.info("【GPT-微服务服务】隐私协议,用户签署状态查询 结果：{} -结束", isAgree);
        return isAgree;
    }

    /**
     * 租户签署状态查询
     */
    public boolean isTenantAgree() {
        logger.info("【GPT-微服务服务】隐私协议,租户签署状态查询-开始");
        boolean isAgree = GptPrivacyHelper.isTenantAgree(RequestContext.get().getTenantId());
        logger.info("【GPT-微服务服务】隐私协议,租户签署状态查询 结果：{} -结束", isAgree);
        return isAgree;
    }

    public boolean signPrivacyAgreement(String sAgreementType, boolean bSignOrUnSign) {
        logger.info("【GPT-微服务服务】隐私协议服务：签署协议接口 - 开始");
        // Enum valueOf needs the exact constant name. An unknown name throws
        // IllegalArgumentException and null throws NullPointerException, and neither is caught
        // here.
        PrivacyAgreementType agreementType = PrivacyAgreementType.valueOf(sAgreementType);
        logger.info("待签署服务协议类型是: " + agreementType.getName());

        String tenantId = RequestContext.get().getTenantId();
        long userId = RequestContext.get().getCurrUserId();
        boolean bResult;
        // Only the tenant type takes the tenant path. Any other constant falls through to the user
        // policy, which ignores tenantId. In both cases bSignOrUnSign is passed through unchanged.
        if ( agreementType == PrivacyAgreementType.TENANT_PRIVACY_AGREEMENT ) {
            bResult = PrivacyAgreementService.signTenantPrivacyAgreement(tenantId, userId, bSignOrUnSign);
        } else {
            bResult = PrivacyAgreementService.signUserPrivacyPolicy(userId, bSignOrUnSign);
        }
        logger.info("签署结果" + (bResult?"成功":"失败"));
        logger.info("【GPT-微服务服务】隐私协议服务：签署协议接口 - 结束");
        return bResult;
    }

    public String getTenantPrivacyAgreeRecords() {
        String traceId = RequestContext.get().getTraceId();
        try  {
            List<PrivacyAgreeRecord> recordList = PrivacyAgreementService.getTenantPrivacyAgreeRecords();
            Map<String,Object> mapResult = APIResultHelper.buildOk(traceId, recordList);
            return JSON.toJSONString(mapResult);

        } catch(KDException ex) {
            // A KDException keeps its own ErrorCode in the error envelope, so callers see the
            // platform code rather than a generic one.
            logger.error(ex);
            Map<String,Object> mapResult = APIResultHelper.buildErr(traceId, ex.getErrorCode());
            return JSON.toJSONString(mapResult);

        } catch(Exception ex) {
            logger.error(ex);
            String sMessage = ex.getMessage();
            // Some exceptions carry no message, and toString gives at least the class name, so the
            // envelope's message is not left empty.
            if ( StringUtils.isEmpty(sMessage) ) {
                sMessage = ex.toString();
            }
            // Any other exception is reported under code "1" with that message. As in the
            // KDException branch, nothing is rethrown, so the caller always gets a JSON string
            // back.
            Map<String,Object> mapResult = APIResultHelper.buildErr(traceId, new ErrorCode("1",sMessage));
            return JSON.toJSONString(mapResult);
        }
    }

    public String getUserPolicyAgreeRecords(long userId) {
        String traceId = RequestContext.get().getTraceId();
        try  {
            // Unlike the tenant query, the user id comes from the argument rather than
            // RequestContext. Errors are mapped the same way.
            List<PrivacyAgreeRecord> recordList = PrivacyAgreementService.getUserPolicyAgreeRecords(userId);
            Map<String,Object> mapResult = APIResultHelper.buildOk(traceId, recordList);
            return JSON.toJSONString(mapResult);

        } catch(KDException ex) {
            logger.error(ex);
            Map<String,Object> mapResult = APIResultHelper.buildErr(traceId, ex.getErrorCode());
            return JSON.toJSONString(mapResult);

        } catch(Exception ex) {
            logger.error(ex);
            String sMessage = ex.getMessage();
            if ( StringUtils.isEmpty(sMessage) ) {
                sMessage = ex.toString();
            }
            Map<String,Object> mapResult = APIResultHelper.buildErr(traceId, new ErrorCode("1",sMessage));
            return JSON.toJSONString(mapResult);
        }
    }
}
