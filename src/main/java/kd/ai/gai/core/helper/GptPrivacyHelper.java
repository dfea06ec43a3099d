/*
 * Answers whether privacy terms have been accepted, either by a user within the current request's
 * tenant or by a whole tenant.
 */
package kd.ai.gai.core.helper;

import java.util.List;

import kd.ai.gai.core.privacy.PrivacyAgreementService;
import kd.ai.gai.core.privacy.model.PrivacyAgreeRecord;
import kd.ai.gai.core.privacy.model.PrivacyAgreementType;
import kd.bos.context.RequestContext;

/**
 * 隐私协议签署状态：以最新一条签署记录为准，没有记录即未签署
 */
public class GptPrivacyHelper {

    public static boolean isUserAgree(long userId) {
        return isAgree(PrivacyAgreementService.queryRecords(PrivacyAgreementType.USER_PRIVACY_POLICY,
                RequestContext.get().getTenantId(), userId));
    }

    public static boolean isTenantAgree(String tenantId) {
        // Passing null for the user skips the signer filter, so a record from any user of the
        // tenant counts.
        return isAgree(PrivacyAgreementService.queryRecords(PrivacyAgreementType.TENANT_PRIVACY_AGREEMENT,
                tenantId, null));
    }

    private static boolean isAgree(List<PrivacyAgreeRecord> records) {
        // Relies on queryRecords returning the newest record first. The head record's flag
        // decides, so a later revocation overrides an earlier signature.
        return !records.isEmpty() && records.get(0).isAgree();
    }
}
