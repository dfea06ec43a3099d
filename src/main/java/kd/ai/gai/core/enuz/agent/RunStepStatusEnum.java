package kd.ai.gai.core.enuz.agent;

/**
 * 执行状态
 */
public enum RunStepStatusEnum {
    IN_PROGRESS("in_progress"), COMPLETED("completed"), FAILED("failed"), CANCELLED("cancelled");

    private final String id;

    RunStepStatusEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public static boolean isEndStatus(String status) {
        throw new UnsupportedOperationException("Agents and chat: start, follow, cancel and update agents; session messages");
    }
}
