package kd.ai.gai.core.helper;

/**
 * 隐私协议签署状态
 */
public class GptPrivacyHelper {

    public static boolean isUserAgree(long userId) {
        throw new UnsupportedOperationException("Privacy agreements and monitoring logs");
    }

    public static boolean isTenantAgree(String tenantId) {
        throw new UnsupportedOperationException("Privacy agreements and monitoring logs");
    }
}
