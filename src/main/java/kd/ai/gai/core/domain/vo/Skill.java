/*
 * Describes the skill a conversation is using: its ID, whether it is a process or an agent, and
 * its source. Context keeps one as its current skill, and a null current skill there triggers a
 * license check.
 */
package kd.ai.gai.core.domain.vo;

import kd.ai.gai.core.enuz.SkillSrcEnum;

/**
 * 技能
 */
public class Skill {

    /**
     * 技能ID
     */
    private String id;

    /**
     * 技能类型
     */
    private Type type;

    /**
     * 技能来源
     */
    private SkillSrcEnum skillSrc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public SkillSrcEnum getSkillSrc() {
        return skillSrc;
    }

    public void setSkillSrc(SkillSrcEnum skillSrc) {
        this.skillSrc = skillSrc;
    }

    /**
     * 技能类型
     */
    public enum Type {
        PROCESS, AGENT
    }
}
