/*
 * Text splitting modes. SENTENCE is the only one and is the value used to pick the splitter.
 */
package kd.ai.gai.core.enuz.repo;

/**
 * 文本拆分方式
 */
public enum SpliteType {
    SENTENCE
}
