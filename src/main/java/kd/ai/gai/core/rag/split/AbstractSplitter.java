/*
 * Contract for text splitters: split breaks one page of text into sentences, and merge packs those
 * sentences into chunks within the length cap and numbering given by a SplitConfig.
 */
package kd.ai.gai.core.rag.split;

import java.util.ArrayList;
import java.util.LinkedList;

import kd.ai.gai.core.domain.dto.Chunk;
import kd.ai.gai.core.rag.Sentence;
import kd.ai.gai.core.rag.SplitConfig;

/**
 * 文本拆分与切片合并
 */
public abstract class AbstractSplitter {

    public abstract ArrayList<Sentence> split(int page, String text);

    public abstract LinkedList<Chunk> merge(SplitConfig splitConfig, ArrayList<Sentence> sentences);
}
