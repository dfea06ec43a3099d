/*
 * Calls the privacy agreement service through dispatch, under a RequestContext built for a random
 * tenant and the fixed USER id. Because newTenant gives each test a tenant of its own, records
 * from other tests cannot affect a result. resetCaller clears the context after each test. The
 * tests check that the latest signing decides, that tenant and user agreements stay apart, and how
 * records are listed.
 */
package kd.ai.gai.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.UUID;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.servicehelper.DispatchServiceHelper;

class GaiPrivacyServiceTest {

    /**
     * Taken from System.nanoTime modulo 10^9, so it changes between runs. USER + 1 serves as a
     * user who signed nothing.
     */
    private static final long USER = System.nanoTime() % 1000000000L;

    private static Object call(String method, Object... args) {
        return DispatchServiceHelper.invokeBizService("ai", "gai", "GaiPrivacyService", method, args);
    }

    private static String newTenant() {
        // RequestContext.create makes this tenant and USER the caller for every dispatch call that
        // follows.
        String tenant = UUID.randomUUID().toString();
        RequestContext.create(tenant, USER);
        return tenant;
    }

    @AfterEach
    void resetCaller() {
        // Clears the caller so the next test starts with no tenant or user set.
        RequestContext.set(null);
    }

    @Test
    void userSignThenRevokeTheLatestRecordDecidesAndOtherUsersStayOut() {
        newTenant();
        // signPrivacyAgreement returns true for a signing. After sign, revoke and sign again, only
        // the latest record decides.
        assertEquals(true, call("signPrivacyAgreement", "USER_PRIVACY_POLICY", true));
        assertEquals(true, call("isUserAgree"));
        call("signPrivacyAgreement", "USER_PRIVACY_POLICY", false);
        assertEquals(false, call("isUserAgree"));
        call("signPrivacyAgreement", "USER_PRIVACY_POLICY", true);
        assertEquals(true, call("isUserAgree"));
        // A user policy signing does not count as a tenant agreement.
        assertEquals(false, call("isTenantAgree"));
        // Same tenant, different user: that user's agreement state stays false.
        RequestContext.create(RequestContext.get().getTenantId(), USER + 1);
        assertEquals(false, call("isUserAgree"));
    }

    @Test
    void tenantSignThenRevokeAndOtherTenantsStayOut() {
        newTenant();
        call("signPrivacyAgreement", "TENANT_PRIVACY_AGREEMENT", true);
        assertEquals(true, call("isTenantAgree"));
        assertEquals(false, call("isUserAgree"));
        call("signPrivacyAgreement", "TENANT_PRIVACY_AGREEMENT", false);
        assertEquals(false, call("isTenantAgree"));
        call("signPrivacyAgreement", "TENANT_PRIVACY_AGREEMENT", true);
        // Switching to a fresh tenant shows that the previous tenant's agreement does not carry
        // over.
        newTenant();
        assertEquals(false, call("isTenantAgree"));
    }

    @Test
    void recordListsKeepTenantAndUserRecordsApartWithSignerAndTime() {
        String tenant = newTenant();
        call("signPrivacyAgreement", "TENANT_PRIVACY_AGREEMENT", true);
        call("signPrivacyAgreement", "USER_PRIVACY_POLICY", true);
        call("signPrivacyAgreement", "USER_PRIVACY_POLICY", false);

        // Tenant records hold only the one tenant agreement, never the two user records, and carry
        // tenantId, the signer's userId and a signTime string of 19 characters.
        JSONObject tenantRecords = JSON.parseObject((String) call("getTenantPrivacyAgreeRecords"));
        assertEquals(true, tenantRecords.get("status"));
        JSONArray data = tenantRecords.getJSONArray("data");
        assertEquals(1, data.size());
        assertEquals("TENANT_PRIVACY_AGREEMENT", data.getJSONObject(0).getString("agreementType"));
        assertEquals(tenant, data.getJSONObject(0).getString("tenantId"));
        assertEquals(USER, data.getJSONObject(0).getLongValue("userId"));
        assertEquals(19, data.getJSONObject(0).getString("signTime").length());

        data = JSON.parseObject((String) call("getUserPolicyAgreeRecords", USER)).getJSONArray("data");
        assertEquals(2, data.size());
        // The user records come newest first: the revoke, then the signing before it.
        assertEquals("[false,true]", JSON.toJSONString(data.stream().map(r -> ((JSONObject) r).get("agree")).toArray()));
        assertEquals(0, JSON.parseObject((String) call("getUserPolicyAgreeRecords", USER + 1)).getJSONArray("data").size());
    }

    @Test
    void unknownAgreementTypeIsRefused() {
        newTenant();
        // Calls the implementation directly and expects IllegalArgumentException for an unknown
        // type. The next check shows that no user agreement was stored.
        assertThrows(IllegalArgumentException.class, () -> new GaiPrivacyServiceImpl().signPrivacyAgreement("NONE", true));
        assertEquals(false, call("isUserAgree"));
    }
}
