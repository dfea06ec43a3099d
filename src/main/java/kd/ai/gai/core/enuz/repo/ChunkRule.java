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

    public static ChunkRule parse(LLM llm, ChunkStrategy chunkStrategy) {
        throw new UnsupportedOperationException("Knowledge bases: create, fill, query, search and delete repos");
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
    }
}
