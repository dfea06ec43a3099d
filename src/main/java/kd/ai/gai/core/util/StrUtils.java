/*
 * Converts a Long to text and maps null to an empty string; for example, 42L becomes "42".
 */
package kd.ai.gai.core.util;

/**
 * 字符串工具
 */
public class StrUtils {

    /**
     * Long 转字符串，null 为空串
     */
    public static String longAsString(Long value) {
        return value == null ? "" : String.valueOf(value);
    }
}
