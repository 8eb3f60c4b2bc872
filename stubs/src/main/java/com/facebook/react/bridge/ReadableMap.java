// Stand-in for React Native (com.facebook.react, native code that cannot load on the JVM here): ReadableMap, a JS object read
// from Java.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public interface ReadableMap {
    boolean hasKey(String name);

    int getInt(String name);

    String getString(String name);

    Iterator<Map.Entry<String, Object>> getEntryIterator();

    HashMap<String, Object> toHashMap();
}
