package kd.ai.gai.core.privacy.model;

/**
 * 隐私协议签署记录
 */
public class PrivacyAgreeRecord {

    /**
     * 协议类型
     */
    private String agreementType;

    public String getAgreementType() {
        return agreementType;
    }

    public void setAgreementType(String agreementType) {
        this.agreementType = agreementType;
    }
}
