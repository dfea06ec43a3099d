package kd.ai.gai.mservice;

/**
 * 知识库文档处理回调
 */
public interface GaiRagCallBackService {

    /**
     * PDF OCR 结果回调
     */
    void ragOcrRagNotify(String ocrData);
}
