package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import com.alibaba.fastjson.JSON;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

/**
 * Stand-in for the host platform's microservice dispatch. The service is looked up in the app's
 * ServiceFactory (cloud ai, app gai gives kd.ai.gai.mservice.ServiceFactory, getService(name)) and
 * the method is found by name and argument count; each argument is converted to the parameter's
 * type with fastjson.
 */
public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object... params) {
        return invokeService("kd." + cloudId, appId, serviceName, methodName, params);
    }

    /**
     * The factory is {factoryQualifiedPrefix}.{appId}.mservice.ServiceFactory.
     */
    public static Object invokeService(String factoryQualifiedPrefix, String appId, String serviceName,
                                       String methodName, Object... params) {
        Object service;
        try {
            Class<?> factory = Class.forName(factoryQualifiedPrefix + "." + appId + ".mservice.ServiceFactory");
            service = factory.getMethod("getService", String.class).invoke(null, serviceName);
        } catch (ReflectiveOperationException e) {
            throw new KDException(new ErrorCode("dispatch.app", "找不到应用服务工厂：" + appId));
        }
        if (service == null) {
            throw new KDException(new ErrorCode("dispatch.service", "找不到服务：" + serviceName));
        }
        return invoke(service.getClass(), service, methodName, params);
    }

    /**
     * Calls the public method of that name and argument count on the target.
     */
    public static Object invoke(Class<?> clazz, Object target, String methodName, Object... params) {
        Object[] args = params == null ? new Object[0] : params;
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                Type[] types = method.getGenericParameterTypes();
                Object[] converted = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    converted[i] = convert(args[i], types[i]);
                }
                try {
                    return method.invoke(target, converted);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    throw cause instanceof RuntimeException ? (RuntimeException) cause : new KDException(String.valueOf(cause));
                } catch (IllegalAccessException e) {
                    throw new KDException(e.getMessage());
                }
            }
        }
        throw new KDException(new ErrorCode("dispatch.method", "找不到方法：" + methodName + "/" + args.length));
    }

    /**
     * A JSON object or array given for a String parameter is passed as its JSON text.
     */
    private static Object convert(Object arg, Type type) {
        if (arg == null || type instanceof Class && ((Class<?>) type).isInstance(arg)) {
            return arg;
        }
        if (type == String.class && !(arg instanceof String)) {
            return JSON.toJSONString(arg);
        }
        return JSON.parseObject(JSON.toJSONString(arg), type);
    }
}
