/*
 * Model call message for the OpenAPI path. The only thing it adds to the base message is how many
 * knowledge-base hits to retrieve.
 */
package kd.ai.gai.core.engine.message;

/**
 * OpenAPI 大模型调用消息
 */
public class APILLMMessage extends LLMMessage {

    /**
     * 知识库检索条数
     */
    private int useKnowledgeTopK;

    public int getUseKnowledgeTopK() {
        return useKnowledgeTopK;
    }

    public void setUseKnowledgeTopK(int useKnowledgeTopK) {
        this.useKnowledgeTopK = useKnowledgeTopK;
    }
}
