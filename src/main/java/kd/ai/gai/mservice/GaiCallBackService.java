package kd.ai.gai.mservice;

import java.util.ArrayList;
import java.util.Map;

/**
 * 模型服务结果回调
 */
public interface GaiCallBackService {

    /**
     * 大模型结果回调
     */
    void llmNotify(ArrayList<Map<String, String>> translateEntities);

    /**
     * embedding 结果回调
     */
    void embeddingNotify(ArrayList<Map<String, String>> translateEntities);
}
