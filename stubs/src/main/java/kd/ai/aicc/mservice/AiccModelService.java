package kd.ai.aicc.mservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside model service (AICC). The models it knows are listed below; those
 * deployed are named by the system property gai.aicc.models (comma separated numbers, default all).
 */
public class AiccModelService {

    /**
     * number to name and type (chat or embedding).
     */
    private static final Map<String, String[]> MODELS = new LinkedHashMap<>();

    static {
        MODELS.put("gpt-chat", new String[]{"通用对话模型", "chat"});
        MODELS.put("gpt-chat-pro", new String[]{"通用对话模型增强版", "chat"});
        MODELS.put("text-embedding", new String[]{"通用文本向量模型", "embedding"});
        MODELS.put("text-embedding-large", new String[]{"文本向量模型大尺寸", "embedding"});
        MODELS.put("text-embedding-legacy", new String[]{"文本向量模型旧版", "embedding"});
    }

    public List<String> getInstanceList() {
        String deployed = System.getProperty("gai.aicc.models", String.join(",", MODELS.keySet()));
        List<String> numbers = new ArrayList<>();
        for (String number : Arrays.asList(deployed.split(","))) {
            if (MODELS.containsKey(number.trim())) {
                numbers.add(number.trim());
            }
        }
        return numbers;
    }

    public List<Map<String, Object>> getLlmList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String number : getInstanceList()) {
            if ("chat".equals(MODELS.get(number)[1])) {
                Map<String, Object> llm = new HashMap<>(2);
                llm.put("number", number);
                llm.put("name", MODELS.get(number)[0]);
                list.add(llm);
            }
        }
        return list;
    }
}
