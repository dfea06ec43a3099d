/*
 * Calling environments; API_MSERVICE is the only value.
 */
package kd.ai.gai.core.enuz;

/**
 * 调用环境
 */
public enum SLIDEENV {
    API_MSERVICE
}
