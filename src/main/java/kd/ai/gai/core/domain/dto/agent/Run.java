/*
 * Records one execution: its numeric run ID, the string session ID it belongs to and its status.
 */
package kd.ai.gai.core.domain.dto.agent;

/**
 * 执行
 */
public class Run {

    /**
     * 执行ID
     */
    private long runId;

    /**
     * 会话ID
     */
    private String sessionId;

    /**
     * 执行状态
     */
    private String runStatus;

    public long getRunId() {
        return runId;
    }

    public void setRunId(long runId) {
        this.runId = runId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * The status is an unchecked string; no set of allowed values is defined here.
     */
    public String getRunStatus() {
        return runStatus;
    }

    public void setRunStatus(String runStatus) {
        this.runStatus = runStatus;
    }
}
