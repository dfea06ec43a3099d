/*
 * Derives the maximum chunk length for splitting a document from the embedding model and the
 * chosen chunk strategy.
 */
package kd.ai.gai.core.enuz.repo;

import kd.ai.gai.core.enuz.LLM;

/**
 * 切片规则
 */
public class ChunkRule {

    private final int maxSize;

    public ChunkRule(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * 按索引模型的输入长度定切片长度：固定长度取模型上限，自定义取其一半（切片更细）
     */
    public static ChunkRule parse(LLM llm, ChunkStrategy chunkStrategy) {
        // TEXT_EMBEDDING_LARGE allows 1000 and every other model 500. With CUSTOMIZE these are
        // halved, so the large model gives 500 and the others 250.
        int modelMax = llm == LLM.TEXT_EMBEDDING_LARGE ? 1000 : 500;
        return new ChunkRule(chunkStrategy == ChunkStrategy.CUSTOMIZE ? modelMax / 2 : modelMax);
    }

    public int getMaxSize() {
        return maxSize;
    }

    /**
     * 切片策略
     */
    public enum ChunkStrategy {
        BASE_FIXED_LENGTH("base_fixed_length"),
        CUSTOMIZE("customize");

        private final String strategy;

        ChunkStrategy(String strategy) {
            this.strategy = strategy;
        }

        public String getStrategy() {
            return strategy;
        }

        public static ChunkStrategy of(String strategy) {
            // Any string other than "customize", including null, falls back to BASE_FIXED_LENGTH.
            return CUSTOMIZE.strategy.equals(strategy) ? CUSTOMIZE : BASE_FIXED_LENGTH;
        }
    }
}
