package kd.ai.gai.mservice;

import java.util.Map;

/**
 * 知识库微服务
 */
public interface GaiRagService {

    /**
     * 创建问答知识库
     */
    Map<String, Object> createRepo(String paramsJson);

    /**
     * 查询知识库信息
     */
    Map<String, Object> queryRepoInfo(long repoId);

    /**
     * 查询知识库文件列表
     */
    Map<String, Object> queryRepoFilesInfo(long repoId);

    /**
     * 查询可用索引方式
     */
    Map<String, Object> queryIndexMethod();

    /**
     * 新增知识库文件
     */
    Map<String, Object> addRepoFiles(String paramsJson);

    /**
     * 删除知识库
     */
    Map<String, Object> deleteRepoById(long repoId);

    /**
     * 删除知识库文件
     */
    Map<String, Object> deleteRepoFiles(String paramsJson);

    /**
     * 知识库检索
     */
    Map<String, Object> search(String paramsJson);
}
