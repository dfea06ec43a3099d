/*
 * Catalog of models, each with a code string, a display name, an active flag, and whether it is a
 * chat model or an embedding model.
 */
package kd.ai.gai.core.enuz;

/**
 * 大模型
 */
public enum LLM {

    GPT_CHAT("gpt-chat", "通用对话模型", true, ModelType.LLM),
    GPT_CHAT_PRO("gpt-chat-pro", "通用对话模型增强版", true, ModelType.LLM),
    TEXT_EMBEDDING("text-embedding", "通用文本向量模型", true, ModelType.EMBEDDING),
    TEXT_EMBEDDING_LARGE("text-embedding-large", "文本向量模型大尺寸", true, ModelType.EMBEDDING),
    /**
     * This is the only entry marked inactive.
     */
    TEXT_EMBEDDING_LEGACY("text-embedding-legacy", "文本向量模型旧版", false, ModelType.EMBEDDING);

    private final String number;

    private final String name;

    private final boolean active;

    private final ModelType modelType;

    LLM(String number, String name, boolean active, ModelType modelType) {
        this.number = number;
        this.name = name;
        this.active = active;
        this.modelType = modelType;
    }

    /**
     * Does a linear search for an exact match on the code. An unknown or null code returns null,
     * so callers must check the result.
     */
    public static LLM parse(String number) {
        for (LLM llm : values()) {
            if (llm.number.equals(number)) {
                return llm;
            }
        }
        return null;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }

    public ModelType getModelType() {
        return modelType;
    }

    public enum ModelType {
        LLM, EMBEDDING
    }
}
