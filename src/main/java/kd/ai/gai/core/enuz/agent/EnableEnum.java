/*
 * Enabled flag with string codes: YES is "1" and NO is "0".
 */
package kd.ai.gai.core.enuz.agent;

/**
 * 是否启用
 */
public enum EnableEnum {
    YES("1"), NO("0");

    private final String id;

    EnableEnum(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
