package kd.ai.gai.core.util;

import java.util.Map;

import kd.ai.gai.core.engine.Context;

/**
 * 流程启动
 */
public class GaiUtils {

    public static void startProcess(String processNumber, Context context, Map<String, String> paramMap, String userInput) {
        throw new UnsupportedOperationException("Assistant side bar: select, start and initialise processes");
    }

    public static void startProcess(long processId, Context context, Map<String, String> paramMap, String userInput) {
        throw new UnsupportedOperationException("Assistant side bar: select, start and initialise processes");
    }
}
