/*
 * Row bean for one privacy sign or revoke action, filled by the service query and serialized with
 * fastjson. agreementType holds the enum constant name rather than its display name, because the
 * service stores type.name().
 */
package kd.ai.gai.core.privacy.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

/**
 * 隐私协议签署记录
 */
public class PrivacyAgreeRecord {

    /**
     * 协议类型
     */
    private String agreementType;

    /**
     * 租户ID
     */
    private String tenantId;

    /**
     * 签署人
     */
    private long userId;

    /**
     * true 签署，false 撤销
     */
    private boolean agree;

    /**
     * 签署时间
     */
    private Date signTime;

    public String getAgreementType() {
        return agreementType;
    }

    public void setAgreementType(String agreementType) {
        this.agreementType = agreementType;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isAgree() {
        return agree;
    }

    public void setAgree(boolean agree) {
        this.agree = agree;
    }

    /**
     * fastjson writes signTime as text in this pattern instead of as epoch milliseconds.
     */
    @JSONField(format = "yyyy-MM-dd HH:mm:ss")
    public Date getSignTime() {
        return signTime;
    }

    public void setSignTime(Date signTime) {
        this.signTime = signTime;
    }
}
