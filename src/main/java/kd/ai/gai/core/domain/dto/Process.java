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

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
