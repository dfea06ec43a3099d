/*
 * Read-only snapshot of a knowledge base: its id, number and name, owning org, index method, type,
 * description, status, task progress and last-modified time. Every field is set once by the
 * constructor, and there are no setters.
 */
package kd.ai.gai.dto;

import java.io.Serializable;

/**
 * 知识库信息
 */
public class GaiRepoData implements Serializable {

    private static final long serialVersionUID = -2268392466139577542L;

    /**
     * 知识库ID
     */
    private long id;

    /**
     * 编码
     */
    private String number;

    /**
     * 名称
     */
    private String name;

    /**
     * 使用组织
     */
    private Long useOrg;

    /**
     * 索引方式
     */
    private String indexMethod;

    /**
     * 知识库类型
     */
    private String type;

    /**
     * 描述
     */
    private String desc;

    /**
     * 状态：A 创建，B 运行中，C 完成，D 失败
     */
    private String status;

    /**
     * 任务进度，0 至 1
     */
    private float process;

    /**
     * 最后修改时间（毫秒）
     */
    private long lastModifytime;

    /**
     * The arguments follow the field order. useOrg is the only boxed id and may be null; id,
     * process and lastModifytime are primitives, so handing them a null wrapper fails with an
     * unboxing exception at the call.
     */
    public GaiRepoData(long id, String number, String name, Long useOrg, String indexMethod, String type, String desc, String status, float process, long lastModifytime) {
        this.id = id;
        this.number = number;
        this.name = name;
        this.useOrg = useOrg;
        this.indexMethod = indexMethod;
        this.type = type;
        this.desc = desc;
        this.status = status;
        this.process = process;
        this.lastModifytime = lastModifytime;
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

    public Long getUseOrg() {
        return useOrg;
    }

    public String getIndexMethod() {
        return indexMethod;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public String getStatus() {
        return status;
    }

    /**
     * A fraction rather than a percentage; for example, 0.5 means half the task is done.
     */
    public float getProcess() {
        return process;
    }

    /**
     * Epoch milliseconds held as a primitive long, so it reads as 0 rather than null when no time
     * was given.
     */
    public long getLastModifytime() {
        return lastModifytime;
    }
}
