package kd.bos.example.mservice;

import com.alibaba.fastjson.JSON;

/**
 * Part of the example (which plays the host): a receiving service for async calls, reached through
 * the host dispatch as invokeService("kd.bos", "example", "PrintService", "print", data). It prints
 * what it receives.
 */
public class ServiceFactory {

    public static Object getService(String serviceName) {
        return "PrintService".equals(serviceName) ? new PrintService() : null;
    }

    public static class PrintService {

        public void print(Object data) {
            System.out.println("PrintService.print " + JSON.toJSONString(data));
        }
    }
}
