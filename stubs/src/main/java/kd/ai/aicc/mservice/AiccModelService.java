package kd.ai.aicc.mservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Stand-in for the outside model service (AICC). The models it knows are listed below; those
 * deployed are named by the system property gai.aicc.models (comma separated numbers, default all).
 * Chat has no language model behind it: the answer is the model's name and the prompt it got.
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

    /**
     * Answers on a background thread through GaiCallBackService.llmNotify under the request id:
     * status finish for the whole answer or its last part, failed for an undeployed or non-chat
     * model. With stream, three parts numbered from 0, sent last part first, since the host may
     * deliver callbacks out of order.
     */
    public void chat(long id, String model, String prompt, boolean stream) {
        Thread thread = new Thread(() -> {
            List<Map<String, String>> parts = new ArrayList<>();
            if (!getInstanceList().contains(model) || !"chat".equals(MODELS.get(model)[1])) {
                Map<String, String> part = part(id, "failed", null, stream, 0);
                part.put("errorCode", "aicc.chat.001");
                part.put("message", "模型未部署：" + model);
                parts.add(part);
            } else {
                String answer = "（" + MODELS.get(model)[0] + "）" + prompt;
                int size = stream ? (answer.length() + 2) / 3 : answer.length();
                for (int start = 0, seq = 0; start < answer.length(); start += size, seq++) {
                    int end = Math.min(answer.length(), start + size);
                    parts.add(part(id, end == answer.length() ? "finish" : "running", answer.substring(start, end), stream, seq));
                }
                Collections.reverse(parts);
            }
            for (Map<String, String> part : parts) {
                DispatchServiceHelper.invokeBizService("ai", "gai", "GaiCallBackService", "llmNotify",
                        new ArrayList<>(Collections.singletonList(part)));
            }
        }, "aicc-chat");
        thread.setDaemon(true);
        thread.start();
    }

    private static Map<String, String> part(long id, String status, String result, boolean stream, int seq) {
        Map<String, String> part = new HashMap<>(8);
        part.put("id", String.valueOf(id));
        part.put("status", status);
        part.put("result", result);
        part.put("stream", String.valueOf(stream));
        part.put("streamSeqNo", String.valueOf(seq));
        return part;
    }
}
