package kd.bos.servicehelper.license;

/**
 * Stand-in for the host platform's licence service. No licence is installed here: there is no
 * product version, and every licence check is refused.
 */
public class LicenseServiceHelper {

    public static String getProductVersion() {
        return null;
    }

    public static boolean checkLicense(String formId, long bizId) {
        return false;
    }
}
