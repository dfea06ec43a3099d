/*
 * Holds one stored conversation message: numeric IDs for the message, its session and its run, a
 * type code, a content tag and a push flag. It also keeps the skill that produced it and a config
 * string for callback data and required parameters. The push flag, skill type and skill source are
 * all strings rather than Skill's enums, so conversion to or from Skill happens outside this
 * class.
 */
package kd.ai.gai.core.domain.dto.agent;

/**
 * 会话消息
 */
public class Message {

    /**
     * 消息ID
     */
    private long id;

    /**
     * 会话主键
     */
    private long sessionId;

    /**
     * 执行ID
     */
    private long runId;

    /**
     * 消息类型：1 用户，2 助手
     */
    private long type;

    /**
     * 消息内容
     */
    private String contentTag;

    /**
     * 是否推送
     */
    private String enable;

    /**
     * 技能ID
     */
    private String skillId;

    /**
     * 技能类型
     */
    private String skillType;

    /**
     * 技能来源
     */
    private String skillSrc;

    /**
     * 配置：回调信息、必填参数等
     */
    private String config;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getRunId() {
        return runId;
    }

    public void setRunId(long runId) {
        this.runId = runId;
    }

    public long getType() {
        return type;
    }

    public void setType(long type) {
        this.type = type;
    }

    public String getContentTag() {
        return contentTag;
    }

    public void setContentTag(String contentTag) {
        this.contentTag = contentTag;
    }

    /**
     * enable is a String, not a boolean, and its allowed values are not checked here.
     */
    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getSkillId() {
        return skillId;
    }

    public void setSkillId(String skillId) {
        this.skillId = skillId;
    }

    public String getSkillType() {
        return skillType;
    }

    public void setSkillType(String skillType) {
        this.skillType = skillType;
    }

    public String getSkillSrc() {
        return skillSrc;
    }

    public void setSkillSrc(String skillSrc) {
        this.skillSrc = skillSrc;
    }

    /**
     * config is one raw string; this class neither parses nor validates its contents.
     */
    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
