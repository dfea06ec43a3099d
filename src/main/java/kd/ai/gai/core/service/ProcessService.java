package kd.ai.gai.core.service;

import kd.ai.gai.core.domain.dto.Process;

/**
 * 流程服务
 */
public class ProcessService {

    public static Process getProcessByNumber(String number) {
        throw new UnsupportedOperationException("Assistant side bar: select, start and initialise processes");
    }
}
