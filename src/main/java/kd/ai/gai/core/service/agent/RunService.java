package kd.ai.gai.core.service.agent;

import kd.ai.gai.core.domain.dto.agent.Run;

/**
 * 执行服务
 */
public class RunService {

    public static Run getRunById(long runId) {
        throw new UnsupportedOperationException("Agents and chat: start, follow, cancel and update agents; session messages");
    }
}
