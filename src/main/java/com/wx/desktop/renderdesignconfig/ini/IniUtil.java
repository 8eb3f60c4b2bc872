/*
 * Loads a JSON config file, read through FileUtils, in which each top-level key names a section,
 * and turns every section into a map from string key to a bean object. Each section's "key" and
 * "data" arrays are parsed with Gson and zipped by position. The bean class is found by appending
 * the section name to the bean package prefix. The resulting maps are stored in mData under that
 * fully qualified class name, so the getters look a section up by the Class passed in. The int,
 * long-pair and composite lookups turn their arguments into the same string keys.
 */
package com.wx.desktop.renderdesignconfig.ini;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonToken;

import app.util.FileUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger2;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

public class IniUtil {

    /**
     * Maps a fully qualified bean class name (mPackPre + section) to that section's key-to-bean
     * HashMap; lookups use Class.getName(), so only a section named exactly like a bean class can
     * be found.
     */
    ConcurrentHashMap<String, Object> mData = new ConcurrentHashMap<>();
    String mPackPre = "com.wx.desktop.renderdesignconfig.ini.bean.";
    String mConfigName;
    /**
     * Cleared at the start of load and set only after every section has parsed, so it stays false
     * when load throws.
     */
    public boolean mLoaded = false;

    public IniUtil(String configName, Context context) throws IOException, JSONException {
        load(configName, context);
    }

    /**
     * Handles every type whose raw class is a List by reading the JSON array element by element
     * with the adapter for the list's first type argument; returning null for other types leaves
     * them to Gson's own adapters.
     */
    static class DynamicTypeAdapterFactory implements TypeAdapterFactory {

        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // 如果是 List<T> 类型，手动处理
            if (type.getRawType() instanceof Class && List.class.isAssignableFrom(
                    type.getRawType())) {
                // 获取 List 的泛型类型 T
                final TypeAdapter<?> adapter = gson.getAdapter(
                        TypeToken.get(((ParameterizedType) type.getType()).getActualTypeArguments()[0]));

                return (TypeAdapter<T>) new TypeAdapter<List<?>>() {
                    @Override
                    public void write(JsonWriter out, List<?> value) throws IOException {
                        throw new UnsupportedOperationException("Not implemented");
                    }

                    @Override
                    public List<?> read(JsonReader in) throws IOException {

                        // A JSON null where an array is expected yields a null list instead of
                        // failing inside beginArray.
                        if(in.peek()==JsonToken.NULL)
                        {
                            in.nextNull();
                            return null;
                        }

                        List<Object> list = new ArrayList<>();
                        in.beginArray(); // 开始读取数组
                        while (in.hasNext()) {
                            Object element = adapter.read(in); // 动态解析每个元素
                            list.add(element);
                        }
                        in.endArray(); // 结束读取数组
                        return list;
                    }
                };
            }
            // 其他类型的默认处理
            return null;
        }
    }


    /**
     * Zips the section's "key" array with its "data" array by index, e.g. key ["1","2"] and data
     * [a,b] give {"1":a,"2":b}; a repeated key keeps the later value, and a null jsonObject gives
     * an empty map.
     */
    public <T> HashMap<String, T> parseSection(JSONObject jsonObject, String section) {
        HashMap<String, T> tmpData = new HashMap<>();

        try {
            if (jsonObject == null) {
                Logger2.INSTANCE.w("IniUtil", "addData  " + section);
                return tmpData;
            }

            long startTime = System.currentTimeMillis();
            // A section with no matching bean class throws here, is logged below and yields an
            // empty map, which load still stores.
            Class<?> valueClass = Class.forName(mPackPre + section);
            JSONObject sectionEntry = jsonObject.getJSONObject(section);

            // 配置 Gson，注入自定义 TypeAdapterFactory
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapterFactory(new DynamicTypeAdapterFactory());
            Gson gson = gsonBuilder.create();

            // 使用配置好的 Gson 实例解析 JSON 数据
            List<T> valuesList = gson.fromJson(
                    sectionEntry.getString("data"),
                    TypeToken.getParameterized(List.class, valueClass).getType()
            );

            List<?> keyList = gson.fromJson(
                    sectionEntry.getString("key"),
                    TypeToken.getParameterized(List.class, String.class).getType()
            );

            // Only the first min(data, key) pairs are kept, so 3 keys with 2 data entries give 2
            // map entries.
            if (valuesList.size() != keyList.size()) {
                Logger2.INSTANCE.w("IniUtil", " ini data and key's size not equal " + section);
            }

            // 将 key 和 value 存入 HashMap
            for (int i = 0; i < Math.min(valuesList.size(), keyList.size()); i++) {
                tmpData.put((String) keyList.get(i), valuesList.get(i));
            }

        } catch (ClassNotFoundException | JSONException e) {
            Logger2.INSTANCE.e("IniUtil", "addData", e);
        }

        return tmpData;
    }


    public <T> T getByInt(int key, Class<T> type) {
        return getByKey(key + "", type);
    }

    /**
     * Arguments are joined with "&", e.g. 1, 2, 3, "a" become the key "1&2&3&a".
     */
    public <T> T getByCompositeKey(long key1, long key2, long key3, String key4, Class<T> type) {
        return getByKey(key1 + "&" + key2 + "&" + key3 + "&" + key4, type);
    }

    public <T> T getByLongPair(long key1, long key2, Class<T> type) {
        return getByKey(key1 + "&" + key2, type);
    }

    public <T> T getByKey(String key, Class<T> type) {
        HashMap<String, T> data;
        if (mData == null) {
            Logger2.INSTANCE.e("IniUtil", "get ini data fail mData == null : " + type.getName());
            return null;
        }
        // The cast is unchecked, so a section whose values are not of type T fails only where the
        // caller uses the returned value.
        data = (HashMap<String, T>) mData.get(type.getName());

        if (data != null) {
            return data.get(key);
        }
        // Logged only when the whole section is missing; a missing key inside a present section
        // returns null without a log.
        Logger2.INSTANCE.i("IniUtil", "get ini data fail=" + key + "==" + type.getName());

        return null;
    }

    public <T> HashMap<String, T> getAll(Class<T> type) {
        return (HashMap<String, T>) mData.get(type.getName());
    }


    /**
     * Replaces all data with the contents of configName; because mData is cleared first, a lookup
     * made during a reload can find some or none of the sections.
     */
    public void load(String configName, Context context) throws IOException, JSONException {
        mConfigName = configName;

        long startTime = System.currentTimeMillis();
        mLoaded = false;
        mData.clear();

        String configContent = FileUtils.readFileText(context, mConfigName);
        // Null file content aborts before any parsing, leaving mData empty and mLoaded false.
        if (configContent == null) {
            throw new IOException("invalid config file. " + mPackPre);
        }

        Logger2.INSTANCE.i("IniUtil", "parse ini read file = " + (System.currentTimeMillis() - startTime));

        try {
            JSONObject jsonObject = new JSONObject(configContent);

            for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                final String section = it.next();

                mData.put(mPackPre + section, parseSection(jsonObject, section));
            }
        } catch (Exception e) {
            Logger2.INSTANCE.e("IniUtil", "reload: " + e.getMessage());
            throw e;
        }
        mLoaded = true;
        Logger2.INSTANCE.i("IniUtil",
                "parse ini timeCost=" + (System.currentTimeMillis() - startTime));
    }
}
