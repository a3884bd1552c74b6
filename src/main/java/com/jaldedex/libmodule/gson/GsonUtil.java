/*
 * Converts between JSON text and objects, lists, sets and maps using one shared Gson with IDENTITY
 * naming, so field names map to JSON keys unchanged. Each conversion first builds the Gson through
 * createGson if it is still null. Null or empty input gives an empty collection, null or ""
 * depending on the method. The list, set and map methods catch parse exceptions and return null,
 * while gsonToObject and objectToJson let them propagate.
 */
package com.jaldedex.libmodule.gson;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @description :Json工具类
 */
public class GsonUtil {

    /**
     * Stays null until createGson runs, then is reused by every conversion method.
     */
    Gson gson;

    private GsonUtil(){

    }

    public static GsonUtil getInstance(){
        return GsonUtilHolder.sInstance;
    }

    private static class GsonUtilHolder {
        private static final GsonUtil sInstance = new GsonUtil();
    }

    /**
     * Builds the Gson only on the first call and returns the same instance afterwards, so a
     * builder setting added here affects every method.
     */
    public Gson createGson() {
        if (null == gson) {
            gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                    .create();
        }
        return gson;
    }

    /**
     * 将gson字符串转化成实体对象
     * @param value
     * @param classType
     * @param <T>
     * @return
     */
    public <T> T gsonToObject(String value, Class<T> classType) {
        if (null == value) {
            return null;
        }
        if (null == gson) {
            gson = createGson();
        }
        // Parse errors are not caught here, so malformed JSON throws to the caller.
        return gson.fromJson(value, classType);
    }

    /**
     * json to list
     * @param gsonString
     * @param cls
     * @param <T>
     * @return
     */
    public  <T> List<T> jsonToList(String gsonString, Type cls) {
        try {
            List<T> list = new ArrayList<>();
            // A null or empty string, or a null type, returns an empty list; a null return means
            // an exception was caught. The type must describe the whole list, e.g. a parameterized
            // List of String, not just the element class.
            if (null == gsonString || gsonString.length() == 0 || cls == null) {
                return list;
            }
            if (null == gson) {
                gson = createGson();
            }
            list = gson.fromJson(gsonString, cls);
            return list;
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Json to set
     *
     * @param <T>
     * @param jsonStr
     * @param cls
     * @return
     */
    public <T> Set<T> jsonToSet(String jsonStr, Type cls) {
        try {
            Set<T> set = new HashSet<>();
            if (null == jsonStr || jsonStr.length() == 0 || cls == null) {
                return set;
            }
            if (null == gson) {
                gson = createGson();
            }
            set = gson.fromJson(jsonStr, cls);
            return set;
        } catch(Exception e) {
        }
        // Reached only after a caught exception, since both normal paths return inside the try.
        return null;
    }

    /**
     * json to map
     * @param gsonString
     * @return
     */
    public  Map jsonToMap(String gsonString) {
        try {
            Map map = new HashMap();
            if (null == gsonString || gsonString.length() == 0) {
                return map;
            }
            if (null == gson) {
                gson = createGson();
            }
            // With raw Map.class, Gson uses its default types, so numbers come back as Double,
            // e.g. {"a":1} yields a mapped to 1.0.
            map = gson.fromJson(gsonString, Map.class);
            return map;
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * Json to list
     * @param json
     * @param cls
     * @param <T>
     * @return
     */
    public  <T> List<T> jsonToList(JsonElement json, Class<T> cls) {
        try {
            List<T> list = new ArrayList<>();
            if (null == json) {
                return list;
            }
            if (null == gson) {
                gson = createGson();
            }
            // A non-array element makes getAsJsonArray throw, and the catch turns that into a null
            // result.
            JsonArray array = json.getAsJsonArray();
            Iterator<JsonElement> iterator = array.iterator();
            while (iterator.hasNext()) {
                JsonElement json2 = iterator.next();
                // Each element is turned back into text and parsed again as cls, so one element
                // that fails to parse discards the whole list.
                list.add(gson.fromJson(json2.toString(), cls));
            }
            return list;
        } catch(Exception e) {
            return null;
        }
    }

    /**
     * 将实体对象转化成gson字符串
     * @param bean
     * @return
     */
    public String objectToJson(Object bean) {
        if (null == bean) {
            // A null bean yields an empty string rather than the JSON literal null.
            return "";
        }
        if (null == gson) {
            gson = createGson();
        }
        return gson.toJson(bean);
    }
}
