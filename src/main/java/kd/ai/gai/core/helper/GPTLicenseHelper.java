/*
 * Guards GPT features by license. It runs the platform license check for a form and business
 * record, and if the check fails it logs the miss and raises a NO_LICENSE business error.
 */
package kd.ai.gai.core.helper;

import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.code.GaiExceptionUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * GPT 许可校验
 */
public class GPTLicenseHelper {

    private static final Log logger = LogFactory.getLog(GPTLicenseHelper.class);

    /**
     * 校验表单数据的许可，无许可时抛出业务异常
     */
    public static void checkLic(String formId, long bizId) {
        // Returns normally when a license exists, so callers can invoke this before doing work
        // without checking a result.
        if (!LicenseServiceHelper.checkLicense(formId, bizId)) {
            logger.info("【GPT-许可校验】无许可，formId:{},bizId:{}", formId, bizId);
            GaiExceptionUtil.throwGaiException(GaiErrorCode.NO_LICENSE);
        }
    }
}
