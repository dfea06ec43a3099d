/*
 * Records the responses of asynchronous calls for tests to inspect. getService returns a new
 * instance for any name, and receive files each response in the shared RECEIVED map under its
 * requestId.
 */
package kd.cbtest.app.mservice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 测试用回调服务（invokeService("kd.cbtest", "app", ...) 或 invokeBizService("cbtest", "app", ...)）：按 requestId 记下异步调用交回的结果
 */
public class ServiceFactory {

    public static final Map<String, Map<String, Object>> RECEIVED = new ConcurrentHashMap<>();

    public static Object getService(String serviceName) {
        return new ServiceFactory();
    }

    public void receive(Map<String, Object> resp) {
        RECEIVED.put((String) resp.get("requestId"), resp);
    }
}
