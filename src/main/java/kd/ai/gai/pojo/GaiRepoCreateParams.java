/*
 * Request bean for creating a knowledge base. It carries the name, type, owning org, description,
 * an optional embedding model and chunking strategy, and the files to ingest. Each file is
 * described by the nested RepoFileParam with its name, type, path and size. Fields are plain
 * getters and setters with no checks, so every default or validation happens wherever the bean is
 * consumed.
 */
package kd.ai.gai.pojo;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;

/**
 * 创建问答知识库
 */
@ApiModel
public class GaiRepoCreateParams extends AbsRagParams implements Serializable {
    private static final long serialVersionUID = -3205781417618452613L;

    /**
     * 知识库名称
     */
    private String name;

    /**
     * 知识库类型：qa 问答，kd_code_gen 代码生成
     */
    private String type;

    /**
     * 使用组织
     */
    private long useOrg;

    /**
     * 索引方式（embedding 模型编码），为空取第一个可用模型
     */
    private String indexMethod;

    /**
     * 描述
     */
    private String desc;

    /**
     * 切片策略，为空取固定长度
     */
    private String chunkStrategy;

    /**
     * 文件列表
     */
    private List<RepoFileParam> fileInfos;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * useOrg is a primitive long, so an unset org reads as 0 rather than null.
     */
    public long getUseOrg() {
        return useOrg;
    }

    public void setUseOrg(long useOrg) {
        this.useOrg = useOrg;
    }

    /**
     * Stored exactly as given; an empty or null value is kept as-is here, and nothing in this
     * class substitutes a model.
     */
    public String getIndexMethod() {
        return indexMethod;
    }

    public void setIndexMethod(String indexMethod) {
        this.indexMethod = indexMethod;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Stored exactly as given; nothing in this class replaces an empty value with a fixed-length
     * strategy.
     */
    public String getChunkStrategy() {
        return chunkStrategy;
    }

    public void setChunkStrategy(String chunkStrategy) {
        this.chunkStrategy = chunkStrategy;
    }

    /**
     * Returns the stored list itself, and null when it was never set; nothing here defaults it to
     * an empty list.
     */
    public List<RepoFileParam> getFileInfos() {
        return fileInfos;
    }

    public void setFileInfos(List<RepoFileParam> fileInfos) {
        this.fileInfos = fileInfos;
    }

    /**
     * 知识库文件
     */
    public static class RepoFileParam implements Serializable {
        /**
         * Carries its own serial id because it is serialized as an element of fileInfos, and Java
         * serialization needs every element class to be Serializable.
         */
        private static final long serialVersionUID = 2745196270591637716L;

        /**
         * 文件名称
         */
        private String fileName;

        /**
         * 文件类型：text、pdf、json
         */
        private String fileType;

        /**
         * 文件路径
         */
        private String filePath;

        /**
         * 文件大小（字节）
         */
        private long fileSize;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        /**
         * Free text: the field comment names text, pdf and json, but the setter accepts any
         * string.
         */
        public String getFileType() {
            return fileType;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        /**
         * Held as a long so that sizes over 2 GB fit; an unset size reads as 0.
         */
        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }
    }
}
