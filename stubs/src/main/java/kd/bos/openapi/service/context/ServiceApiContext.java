package kd.bos.openapi.service.context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host platform's OpenAPI context: the request being served, with its headers.
 * Threads inherit the request of the thread that starts them.
 */
public class ServiceApiContext {

    private static final InheritableThreadLocal<ApiRequest> REQUEST = new InheritableThreadLocal<>() {
        @Override
        protected ApiRequest initialValue() {
            return new ApiRequest();
        }
    };

    public static ApiRequest getRequest() {
        return REQUEST.get();
    }

    public static class ApiRequest {

        private final Map<String, String> requestHeaders = new HashMap<>();

        public Map<String, String> getRequestHeaders() {
            return requestHeaders;
        }
    }
}
