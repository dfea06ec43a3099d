/*
 * Skill sources, with two values: USER and SYSTEM.
 */
package kd.ai.gai.core.enuz;

/**
 * 技能来源
 */
public enum SkillSrcEnum {
    USER, SYSTEM
}
