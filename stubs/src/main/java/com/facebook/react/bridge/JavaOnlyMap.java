// Stand-in for React Native (com.facebook.react, native code that cannot load on the JVM here): JavaOnlyMap, a WritableMap over a
// plain Java map (JS numbers are doubles, so getInt reads any number).
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JavaOnlyMap implements WritableMap {
    private final HashMap<String, Object> map = new HashMap<>();

    public static JavaOnlyMap from(Map<String, ?> values) {
        JavaOnlyMap m = new JavaOnlyMap();
        m.map.putAll(values);
        return m;
    }

    @Override public boolean hasKey(String name) { return map.containsKey(name); }

    @Override public int getInt(String name) {
        Object v = map.get(name);
        if (!(v instanceof Number)) throw new ClassCastException("value of " + name + " is no number: " + v);
        return ((Number) v).intValue();
    }

    @Override public String getString(String name) { return (String) map.get(name); }

    @Override public Iterator<Map.Entry<String, Object>> getEntryIterator() { return map.entrySet().iterator(); }

    @Override public HashMap<String, Object> toHashMap() { return new HashMap<>(map); }

    @Override public void putInt(String key, int value) { map.put(key, (double) value); }

    @Override public void putDouble(String key, double value) { map.put(key, value); }

    @Override public void putBoolean(String key, boolean value) { map.put(key, value); }

    @Override public void putString(String key, String value) { map.put(key, value); }

    @Override public void putArray(String key, ReadableArray value) { map.put(key, value); }

    @Override public String toString() { return map.toString(); }
}
