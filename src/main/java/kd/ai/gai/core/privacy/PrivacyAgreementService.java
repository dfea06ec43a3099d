package kd.ai.gai.core.privacy;

import java.util.List;

import kd.ai.gai.core.privacy.model.PrivacyAgreeRecord;

/**
 * 隐私协议签署服务
 */
public class PrivacyAgreementService {

    public static boolean signTenantPrivacyAgreement(String tenantId, long userId, boolean sign) {
        throw new UnsupportedOperationException("Privacy agreements and monitoring logs");
    }

    public static boolean signUserPrivacyPolicy(long userId, boolean sign) {
        throw new UnsupportedOperationException("Privacy agreements and monitoring logs");
    }

    public static List<PrivacyAgreeRecord> getTenantPrivacyAgreeRecords() {
        throw new UnsupportedOperationException("Privacy agreements and monitoring logs");
    }

    public static List<PrivacyAgreeRecord> getUserPolicyAgreeRecords(long userId) {
        throw new UnsupportedOperationException("Privacy agreements and monitoring logs");
    }
}
