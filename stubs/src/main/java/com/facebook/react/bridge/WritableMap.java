// Stand-in for React Native (com.facebook.react, native code that cannot load on the JVM here): WritableMap, a JS object built
// in Java.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putInt(String key, int value);

    void putDouble(String key, double value);

    void putBoolean(String key, boolean value);

    void putString(String key, String value);

    void putArray(String key, ReadableArray value);
}
