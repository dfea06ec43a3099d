/*
 * Immutable piece of text produced by sentence splitting. It records its page and whether it ended
 * on sentence-final punctuation, and merging uses that flag to mark chunks as complete.
 */
package kd.ai.gai.core.rag;

/**
 * 句子
 */
public class Sentence {

    /**
     * 页码
     */
    private int page;

    /**
     * 内容
     */
    private String content;

    /**
     * 是否完整
     */
    private boolean complete;

    public Sentence(int page, String content, boolean complete) {
        this.page = page;
        this.content = content;
        this.complete = complete;
    }

    public int getPage() {
        return page;
    }

    public String getContent() {
        return content;
    }

    public boolean isComplete() {
        return complete;
    }
}
