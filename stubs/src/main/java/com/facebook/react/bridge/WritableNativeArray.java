// Stand-in for React Native (com.facebook.react, native code that cannot load on the JVM here): WritableNativeArray, here over a
// plain Java list instead of native memory.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray implements WritableArray {
    private final ArrayList<Object> list = new ArrayList<>();

    @Override public void pushInt(int value) { list.add((double) value); }

    @Override public int size() { return list.size(); }

    @Override public ArrayList<Object> toArrayList() { return new ArrayList<>(list); }

    @Override public String toString() { return list.toString(); }
}
