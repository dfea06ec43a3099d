package kd.ai.gai.core.service;

import java.util.List;

import kd.ai.gai.core.domain.dto.Chunk;

/**
 * 切片存储
 */
public class ChunkService {

    public static void batchInsert(List<Chunk> chunks) {
        throw new UnsupportedOperationException("Knowledge bases: create, fill, query, search and delete repos");
    }

    public static void batchConditionInsert(List<Chunk> chunks) {
        throw new UnsupportedOperationException("Knowledge bases: create, fill, query, search and delete repos");
    }
}
