/*
 * Renders a throwable's full printed stack trace, including any causes, into a String through an
 * in-memory writer.
 */
package kd.ai.gai.core.trace.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 通用工具
 */
public class CommonUtil {

    public static String getStackTrace(Throwable e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
