/*
 * Form identifiers; the single entry GAI_AGENT maps to the form ID "gai_agent".
 */
package kd.ai.gai.core.enuz.agent;

/**
 * 表单标识
 */
public enum GaiFormIdEnum {
    GAI_AGENT("gai_agent");

    private final String id;

    GaiFormIdEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
