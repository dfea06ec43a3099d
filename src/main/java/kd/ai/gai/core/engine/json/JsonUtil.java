/*
 * Thin static wrappers over fastjson that parse JSON into a given class and serialize any object
 * back into a JSON string.
 */
package kd.ai.gai.core.engine.json;

import com.alibaba.fastjson.JSON;

/**
 * JSON 工具
 */
public class JsonUtil {

    public static Object fromJson(String json, Class<?> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }
}
