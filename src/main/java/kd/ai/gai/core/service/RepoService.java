package kd.ai.gai.core.service;

import kd.ai.gai.core.domain.vo.RepoFileVO;
import kd.ai.gai.core.domain.vo.RepoOcrAsyncVO;
import kd.ai.gai.core.domain.vo.RepoVO;

/**
 * 知识库服务
 */
public class RepoService {

    public static float algoRepoTaskProcess(long repoId) {
        throw new UnsupportedOperationException("Knowledge bases: create, fill, query, search and delete repos");
    }

    public static void checkRepoTaskTime(long repoId, float process, long modifytime) {
        throw new UnsupportedOperationException("Knowledge bases: create, fill, query, search and delete repos");
    }

    public static void delRepoByIds(Object[] repoIds, boolean delOriginFile) {
        throw new UnsupportedOperationException("Knowledge bases: create, fill, query, search and delete repos");
    }

    public static void updateRepoStatus(long repoId) {
        throw new UnsupportedOperationException("Knowledge bases: create, fill, query, search and delete repos");
    }

    public static RepoVO getRepoInfo(long repoId) {
        throw new UnsupportedOperationException("Knowledge bases: create, fill, query, search and delete repos");
    }

    public static RepoFileVO getFileByChunkId(long chunkId) {
        throw new UnsupportedOperationException("Knowledge bases: create, fill, query, search and delete repos");
    }

    public static RepoOcrAsyncVO getRepoInfoByFileId(Long fileId) {
        throw new UnsupportedOperationException("Knowledge bases: create, fill, query, search and delete repos");
    }
}
