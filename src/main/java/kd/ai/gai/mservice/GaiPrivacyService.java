package kd.ai.gai.mservice;

/**
 * 隐私协议服务
 */
public interface GaiPrivacyService {

    /**
     * 用户签署状态查询
     */
    boolean isUserAgree();

    /**
     * 租户签署状态查询
     */
    boolean isTenantAgree();

    /**
     * 签署或撤销协议
     */
    boolean signPrivacyAgreement(String sAgreementType, boolean bSignOrUnSign);

    /**
     * 当前租户的签署记录
     */
    String getTenantPrivacyAgreeRecords();

    /**
     * 用户的签署记录
     */
    String getUserPolicyAgreeRecords(long userId);
}
