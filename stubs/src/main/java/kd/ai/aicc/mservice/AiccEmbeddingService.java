package kd.ai.aicc.mservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Stand-in for the outside model service's (AICC) embedding: each text becomes the L2-normalized
 * counts of its hashed character 1- to 3-grams (512 dimensions for a "large" model, else 256),
 * answered from a background thread through GaiCallBackService.embeddingNotify.
 */
public class AiccEmbeddingService {

    public void embedding(String model, String id, List<String> texts) {
        int dim = model.endsWith("large") ? 512 : 256;
        Thread t = new Thread(() -> {
            List<float[]> vectors = new ArrayList<>();
            for (String text : texts) {
                vectors.add(embed(text.toLowerCase().replaceAll("\\s+", " "), dim));
            }
            Map<String, String> answer = new HashMap<>();
            answer.put("id", id);
            answer.put("errorCode", "0");
            answer.put("message", "success");
            answer.put("result", JSON.toJSONString(vectors));
            DispatchServiceHelper.invokeBizService("ai", "gai", "GaiCallBackService", "embeddingNotify", List.of(answer));
        }, "aicc-embedding");
        t.setDaemon(true);
        t.start();
    }

    private static float[] embed(String text, int dim) {
        float[] v = new float[dim];
        for (int n = 1; n <= 3; n++) {
            for (int i = 0; i + n <= text.length(); i++) {
                v[Math.floorMod(text.substring(i, i + n).hashCode(), dim)]++;
            }
        }
        double norm = 0;
        for (float x : v) {
            norm += x * x;
        }
        for (int i = 0; i < dim && norm > 0; i++) {
            v[i] /= (float) Math.sqrt(norm);
        }
        return v;
    }
}
