/*
 * Run step states with lowercase string IDs: in_progress plus three terminal states.
 */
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

    /**
     * 完成、失败、取消为结束状态
     */
    public static boolean isEndStatus(String status) {
        // Compares raw strings against the IDs, so "completed" is terminal but "COMPLETED" or null
        // is not.
        return COMPLETED.id.equals(status) || FAILED.id.equals(status) || CANCELLED.id.equals(status);
    }
}
