package kd.ai.gai.core.service.embedding;

import java.util.List;

import kd.ai.gai.core.domain.dto.Chunk;

/**
 * 向量检索
 */
public class EmbeddingService {

    public List<Chunk> search(List<Long> repoIds, String input, int topK) {
        throw new UnsupportedOperationException("Knowledge bases: create, fill, query, search and delete repos");
    }
}
