/*
 * Immutable description of a process: its ID, code, display name and the ID of the prompt it runs.
 */
package kd.ai.gai.core.domain.dto;

/**
 * 流程
 */
public class Process {

    /**
     * 流程ID
     */
    private long id;

    /**
     * 流程编码
     */
    private String number;

    /**
     * 流程名称
     */
    private String name;

    /**
     * 流程执行的提示词
     */
    private long promptId;

    /**
     * There are no setters, so these four values are fixed here.
     */
    public Process(long id, String number, String name, long promptId) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.promptId = promptId;
    }

    public long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public long getPromptId() {
        return promptId;
    }
}
