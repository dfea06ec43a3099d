/*
 * Converts GaiErrorCode values into platform ErrorCode objects, or throws them as KDBizException.
 */
package kd.ai.gai.core.code;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * GAI 异常工具
 */
public class GaiExceptionUtil {

    public static ErrorCode buildErr(GaiErrorCode gaiErrorCode) {
        return new ErrorCode(gaiErrorCode.getCode(), gaiErrorCode.getMsg());
    }

    /**
     * 错误信息后追加扩展信息
     */
    public static ErrorCode buildExtMsgErr(GaiErrorCode gaiErrorCode, String extMsg) {
        // Plain concatenation with no separator, so extMsg must bring its own punctuation.
        return new ErrorCode(gaiErrorCode.getCode(), gaiErrorCode.getMsg() + extMsg);
    }

    public static void throwGaiException(GaiErrorCode gaiErrorCode) {
        throw new KDBizException(buildErr(gaiErrorCode));
    }

    /**
     * Keeps the enum's code but replaces its message entirely with msg.
     */
    public static void throwGaiException(GaiErrorCode gaiErrorCode, String msg) {
        throw new KDBizException(new ErrorCode(gaiErrorCode.getCode(), msg));
    }
}
