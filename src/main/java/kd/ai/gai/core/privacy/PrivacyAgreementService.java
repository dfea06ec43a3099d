/*
 * Stores and reads privacy agreement records in the aidb table t_gai_privacy_agree_record. Signing
 * and revoking, whether for a tenant or a user, both go through saveRecord, which appends one row
 * with a generated ID and the current time; nothing here updates or deletes rows. Reads go through
 * queryRecords, which filters by agreement type and tenant, and optionally by user, newest first.
 * Methods that take no tenant use the tenant from the current request context.
 */
package kd.ai.gai.core.privacy;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import kd.ai.gai.core.privacy.model.PrivacyAgreeRecord;
import kd.ai.gai.core.privacy.model.PrivacyAgreementType;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;

/**
 * 隐私协议签署服务：每次签署或撤销都记一条记录，最新一条决定签署状态
 */
public class PrivacyAgreementService {

    private static final Log logger = LogFactory.getLog(PrivacyAgreementService.class);

    /**
     * Records the tenant agreement along with the user who acted; passing sign as false writes a
     * revocation row.
     */
    public static boolean signTenantPrivacyAgreement(String tenantId, long userId, boolean sign) {
        return saveRecord(PrivacyAgreementType.TENANT_PRIVACY_AGREEMENT, tenantId, userId, sign);
    }

    public static boolean signUserPrivacyPolicy(long userId, boolean sign) {
        return saveRecord(PrivacyAgreementType.USER_PRIVACY_POLICY, RequestContext.get().getTenantId(), userId, sign);
    }

    public static List<PrivacyAgreeRecord> getTenantPrivacyAgreeRecords() {
        return queryRecords(PrivacyAgreementType.TENANT_PRIVACY_AGREEMENT, RequestContext.get().getTenantId(), null);
    }

    public static List<PrivacyAgreeRecord> getUserPolicyAgreeRecords(long userId) {
        return queryRecords(PrivacyAgreementType.USER_PRIVACY_POLICY, RequestContext.get().getTenantId(), userId);
    }

    /**
     * 签署记录，最新的在前；userId 为空时不按签署人过滤
     */
    public static List<PrivacyAgreeRecord> queryRecords(PrivacyAgreementType type, String tenantId, Long userId) {
        // The user clause is appended only when userId is given, and the params below must match
        // the placeholders: two without a user, three with one. fid desc breaks ties between rows
        // with the same sign time.
        String sql = "select fagreementtype, ftenantid, fuserid, fagree, fsigntime from t_gai_privacy_agree_record"
                + " where fagreementtype = ? and ftenantid = ?" + (userId == null ? "" : " and fuserid = ?")
                + " order by fsigntime desc, fid desc";
        Object[] params = userId == null ? new Object[]{type.name(), tenantId} : new Object[]{type.name(), tenantId, userId};
        // The handler maps every row in query order, so with no matching rows it returns an empty
        // list.
        return DB.query(DBRoute.of("aidb"), sql, params, rs -> {
            List<PrivacyAgreeRecord> records = new ArrayList<>();
            while (rs.next()) {
                PrivacyAgreeRecord record = new PrivacyAgreeRecord();
                record.setAgreementType(rs.getString(1));
                record.setTenantId(rs.getString(2));
                // Column indexes follow the order of the select list above.
                record.setUserId(rs.getLong(3));
                record.setAgree(rs.getBoolean(4));
                record.setSignTime(rs.getTimestamp(5));
                records.add(record);
            }
            return records;
        });
    }

    private static boolean saveRecord(PrivacyAgreementType type, String tenantId, long userId, boolean sign) {
        logger.info("【GPT-隐私协议】{} 租户:{} 用户:{} 签署:{}", type.getName(), tenantId, userId, sign);
        // The ID comes from the ORM generator for the record entity before the insert runs.
        long id = ORM.create().genLongId("gai_privacy_agree_record");
        // Reports success only when exactly one row was inserted.
        return DB.update(DBRoute.of("aidb"), "insert into t_gai_privacy_agree_record "
                + "(fid, fagreementtype, ftenantid, fuserid, fagree, fsigntime) values (?, ?, ?, ?, ?, ?)",
                new Object[]{id, type.name(), tenantId, userId, sign, new Timestamp(System.currentTimeMillis())}) == 1;
    }
}
