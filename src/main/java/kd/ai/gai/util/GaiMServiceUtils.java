/*
 * Turns request parameter objects into plain Java structures for a service call, and turns
 * exceptions into error response maps. pojoToObject recurses, so arrays and collections become
 * ArrayLists of converted elements and strings and boxed primitives pass through unchanged. Any
 * other object becomes a map from property name to getter result. builErrResp takes the response
 * error code from the exception when it carries one.
 */
package kd.ai.gai.util;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.ai.gai.core.api.mservice.MserviceResultHelper;
import kd.ai.gai.core.code.GaiErrorCode;
import kd.ai.gai.core.code.GaiExceptionUtil;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

public class GaiMServiceUtils {


    /**
     * 转换为对象
     */
    public static Object pojoToObject(Object pojo) throws Throwable {
        // A null argument ends the conversion with the RAG params error, and so does a null
        // element met while recursing through an array or collection.
        if(pojo == null){
            throw new KDBizException(GaiExceptionUtil.buildErr(GaiErrorCode.RAG_REPO_PARAMS_ERR));
        }

        Object convert;
        Class<?> clazz = pojo.getClass();
        if (clazz.isArray()) {
            int length = Array.getLength(pojo);
            List<Object> objects = new ArrayList<>(length);
            for (int i = 0; i < length; i++) {
                // Array.get boxes primitive elements, so an int[] of {1, 2} becomes a list holding
                // Integer 1 and Integer 2.
                Object element = Array.get(pojo, i);
                objects.add(pojoToObject(element));
            }
            convert = objects;
        } else if (Collection.class.isAssignableFrom(clazz)) {
            Collection<?> collection = (Collection<?>) pojo;
            List<Object> objects = new ArrayList<>(collection.size());
            for (Object element : collection) {
                objects.add(pojoToObject(element));
            }
            convert = objects;
        } else if (isPrimitiveOrWrapperType(pojo)) {
            convert = pojo;
        } else {
            convert = processElement(pojo);
        }
        return convert;
    }

    public static boolean isPrimitiveOrWrapperType(Object pojo) {
        Class<?> clazz = pojo.getClass();
        // Only String and the eight boxed wrapper classes match here. Types such as BigDecimal or
        // Map fall through to processElement in pojoToObject.
        return clazz != null && (clazz.isPrimitive() ||
                clazz.equals(String.class) ||
                clazz.equals(Integer.class) ||
                clazz.equals(Long.class) ||
                clazz.equals(Double.class) ||
                clazz.equals(Float.class) ||
                clazz.equals(Boolean.class) ||
                clazz.equals(Character.class) ||
                clazz.equals(Byte.class) ||
                clazz.equals(Short.class));
    }

    private static Map<String, Object> processElement(Object pojo) throws Throwable {
        if(pojo == null){
            throw new KDBizException(GaiExceptionUtil.buildErr(GaiErrorCode.RAG_REPO_PARAMS_ERR));
        }
        Map<String, Object> map = new HashMap<>(16);
        Class<?> clazz = pojo.getClass();
        // Only methods declared on the object's own class are read, so getters inherited from a
        // superclass are left out.
        Method[] methods = clazz.getDeclaredMethods();
        for (Method method : methods) {
            String name = method.getName();
            // The prefix is cut off and the first letter lowered to form the key, so getRepoIds
            // gives repoIds. Values are stored as returned, and nested lists or beans are not
            // converted.
            if (name.startsWith("get")) {
                String fieldName = name.substring(3);
                Object value = method.invoke(pojo);
                map.put(fieldName.substring(0, 1).toLowerCase() + fieldName.substring(1), value);
            } else if (name.startsWith("is")) {
                String fieldName = name.substring(2);
                Object value = method.invoke(pojo);
                map.put(fieldName.substring(0, 1).toLowerCase() + fieldName.substring(1), value);
            }
        }
        return map;
    }

    public static Map<String, Object> builErrResp(String requestId, Throwable e, GaiErrorCode defaultErrCode) {
        Map<String, Object> builErr;
        // A KDBizException that has an error code reports that code; any other throwable, or one
        // without a code, reports the given default.
        if (e instanceof KDBizException) {
            ErrorCode errorCode = ((KDBizException) e).getErrorCode();
            if (Objects.nonNull(errorCode)) {
                builErr = MserviceResultHelper.buildErr(requestId, errorCode);
            } else {
                builErr = MserviceResultHelper.buildErr(requestId, defaultErrCode);
            }
        } else {
            builErr = MserviceResultHelper.buildErr(requestId, defaultErrCode);
        }
        return builErr;
    }

}
