/*
 * Supplies the text splitter for a split type; each call builds a new SentenceSplitter.
 */
package kd.ai.gai.core.rag.split;

import kd.ai.gai.core.enuz.repo.SpliteType;

/**
 * 拆分器工厂
 */
public class SplitFactory {

    public static AbstractSplitter getSplit(SpliteType spliteType) {
        return new SentenceSplitter();
    }
}
