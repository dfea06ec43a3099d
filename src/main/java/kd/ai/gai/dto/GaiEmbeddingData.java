/*
 * Serializable pair of an embedding model's number and display name, offered as an available index
 * method. Both fields are set only in the constructor and have no setters.
 */
package kd.ai.gai.dto;

import java.io.Serializable;

/**
 * 可用索引方式（embedding 模型）
 */
public class GaiEmbeddingData implements Serializable {

    private static final long serialVersionUID = -6604398151224725617L;

    /**
     * 模型编码
     */
    private String number;

    /**
     * 模型名称
     */
    private String name;

    public GaiEmbeddingData(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
