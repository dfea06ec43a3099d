package kd.bos.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.ai.gai.core.engine.Context;
import kd.ai.gai.core.engine.FlowCacheData;
import kd.ai.gai.core.enuz.SLIDEENV;
import kd.bos.context.RequestContext;
import kd.bos.openapi.service.context.ServiceApiContext;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * The example: plays the host platform and nothing more. Reads calls from standard input, one a
 * line, "<ServiceName or Controller class> <method> <JSON array of arguments>", and prints each
 * result as JSON. A service name goes through the host dispatch to the module's ServiceFactory; a
 * name ending in Controller is an OpenAPI controller of kd.ai.gai.openapi. "page <rootPageId>
 * <assistantPageId>" opens the assistant side bar on that page, as the assistant page does when it
 * opens, and prints the new chat session id. "sleep <ms>" waits for work that runs in the
 * background; # starts a comment.
 * All calls run under one RequestContext (system properties gai.tenant, gai.user), and controllers
 * see its trace id in the X-Request-Id header.
 */
public class HostExample {

    public static void main(String[] args) throws Exception {
        RequestContext rc = RequestContext.create(System.getProperty("gai.tenant", "gai_tenant"),
                Long.getLong("gai.user", 10001L));
        ServiceApiContext.getRequest().getRequestHeaders().put("X-Request-Id", rc.getTraceId());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                String[] parts = line.split("\\s+", 3);
                if ("sleep".equals(parts[0])) {
                    Thread.sleep(Long.parseLong(parts[1]));
                    continue;
                }
                if ("page".equals(parts[0])) {
                    Context context = Context.create(SLIDEENV.API_MSERVICE, 0L, null, parts[1], parts[2], null);
                    FlowCacheData.putContext(context.getChatSessionId(), context);
                    System.out.println(context.getChatSessionId());
                    continue;
                }
                Object[] params = parts.length > 2 ? JSON.parseArray(parts[2]).toArray() : new Object[0];
                Object result = call(parts[0], parts[1], params);
                System.out.println(result instanceof String ? result
                        : JSON.toJSONString(result, SerializerFeature.WriteMapNullValue));
            } catch (Throwable e) {
                System.out.println("ERROR: " + e);
            }
        }
    }

    private static Object call(String target, String method, Object[] params) throws Exception {
        if (!target.endsWith("Controller")) {
            return DispatchServiceHelper.invokeBizService("ai", "gai", target, method, params);
        }
        Class<?> clazz = Class.forName("kd.ai.gai.openapi." + target);
        return DispatchServiceHelper.invoke(clazz, clazz.getDeclaredConstructor().newInstance(), method, params);
    }
}
