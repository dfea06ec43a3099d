package kd.ai.gai.core.rag.split;

import java.util.ArrayList;
import java.util.LinkedList;

import kd.ai.gai.core.domain.dto.Chunk;
import kd.ai.gai.core.rag.Sentence;
import kd.ai.gai.core.rag.SplitConfig;

/**
 * 按句拆分
 */
public class SentenceSplitter extends AbstractSplitter {

    @Override
    public ArrayList<Sentence> split(int page, String text) {
        throw new UnsupportedOperationException("Knowledge bases: create, fill, query, search and delete repos");
    }

    @Override
    public LinkedList<Chunk> merge(SplitConfig splitConfig, ArrayList<Sentence> sentences) {
        throw new UnsupportedOperationException("Knowledge bases: create, fill, query, search and delete repos");
    }
}
