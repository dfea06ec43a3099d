/*
 * Splits text into sentences with a regex, then packs consecutive sentences greedily into chunks
 * no longer than the configured maximum. merge tracks the first and last sentence in the buffer,
 * so addChunk can copy the first one's page and the last one's completeness onto each chunk.
 * Sentences longer than the cap are cut into fixed-size pieces, and each piece becomes its own
 * chunk.
 */
package kd.ai.gai.core.rag.split;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.ai.gai.core.domain.dto.Chunk;
import kd.ai.gai.core.rag.Sentence;
import kd.ai.gai.core.rag.SplitConfig;

/**
 * 按句拆分
 */
public class SentenceSplitter extends AbstractSplitter {

    /**
     * 一句：到句末标点（英文句点需后跟空白或结尾）或文本结尾
     */
    private static final Pattern SENTENCE = Pattern.compile(".+?(?:[。！？；!?;]+|\\.+(?= |$)|$)");

    @Override
    public ArrayList<Sentence> split(int page, String text) {
        ArrayList<Sentence> sentences = new ArrayList<>();
        // Every run of whitespace becomes a single space before matching, so "a\n\nb" becomes "a
        // b" and line breaks never separate sentences.
        Matcher m = SENTENCE.matcher(text.replaceAll("\\s+", " ").trim());
        while (m.find()) {
            String content = m.group().trim();
            if (!content.isEmpty()) {
                // 以句末标点结尾的为完整句，页尾残句可与下一页合并
                sentences.add(new Sentence(page, content, "。！？；!?;.".indexOf(content.charAt(content.length() - 1)) >= 0));
            }
        }
        return sentences;
    }

    @Override
    public LinkedList<Chunk> merge(SplitConfig splitConfig, ArrayList<Sentence> sentences) {
        LinkedList<Chunk> chunks = new LinkedList<>();
        int max = splitConfig.getMaxChunkLen();
        StringBuilder buf = new StringBuilder();
        Sentence first = null;
        Sentence last = null;
        for (Sentence sentence : sentences) {
            String content = sentence.getContent();
            // 超长句按最大长度截断，截出的片段单独成块
            while (content.length() > max) {
                // Flushes whatever is buffered first, so each cut piece becomes its own chunk.
                // With a max of 250, a 600-character sentence yields pieces of 250 and 250,
                // leaving 100 to merge normally.
                addChunk(chunks, splitConfig, buf, first, last);
                buf.append(content, 0, max);
                // The empty placeholder sentence marks the piece's chunk incomplete while keeping
                // the real sentence's page.
                addChunk(chunks, splitConfig, buf, sentence, new Sentence(sentence.getPage(), "", false));
                content = content.substring(max);
            }
            // 非中文相接处补空格
            boolean space = buf.length() > 0 && Math.min(buf.charAt(buf.length() - 1), content.charAt(0)) < 0x2E80;
            // A joining space is counted when either side of the join is below U+2E80, where the
            // CJK ranges begin. For example, with a 245-character buffer, 5 characters of content
            // and a max of 250, a space makes 251, which overflows and flushes; without a space
            // the content fits exactly.
            if (buf.length() + (space ? 1 : 0) + content.length() > max) {
                addChunk(chunks, splitConfig, buf, first, last);
                // A fresh buffer needs no leading space.
                space = false;
            }
            // first is set only when a new chunk starts, so it stays on that chunk's opening
            // sentence.
            if (buf.length() == 0) {
                first = sentence;
            }
            buf.append(space ? " " : "").append(content);
            last = sentence;
        }
        // Flushes the tail. addChunk ignores an empty buffer, so empty input produces no chunks.
        addChunk(chunks, splitConfig, buf, first, last);
        return chunks;
    }

    /**
     * 缓冲内容成块：页码取首句，完整标志取末句，序号接续
     */
    private void addChunk(LinkedList<Chunk> chunks, SplitConfig config, StringBuilder buf, Sentence first, Sentence last) {
        if (buf.length() == 0) {
            return;
        }
        Chunk chunk = new Chunk();
        chunk.setRepositoryId(config.getRepoId());
        chunk.setFileId(config.getFileId());
        // Order is based on how many chunks are already in the list, so numbering continues from
        // the start order without gaps.
        chunk.setOrder(config.getStartChunkOrder() + chunks.size());
        chunk.setPage(first.getPage());
        chunk.setChunk(buf.toString());
        chunk.setChunkComplete(last.isComplete());
        chunks.add(chunk);
        // Clearing the buffer lets merge refill it for the next chunk.
        buf.setLength(0);
    }
}
