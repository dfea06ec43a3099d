/*
 * The two agreement kinds. The constant name is what gets stored in the database, and getName
 * gives the display label used in logs.
 */
package kd.ai.gai.core.privacy.model;

/**
 * 隐私协议类型
 */
public enum PrivacyAgreementType {
    TENANT_PRIVACY_AGREEMENT("租户隐私协议"),
    USER_PRIVACY_POLICY("用户隐私政策");

    private final String name;

    PrivacyAgreementType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
