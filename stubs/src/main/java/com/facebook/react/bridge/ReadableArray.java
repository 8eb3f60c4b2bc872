// Stand-in for React Native (com.facebook.react, native code that cannot load on the JVM here): ReadableArray, a JS array read
// from Java.
package com.facebook.react.bridge;

import java.util.ArrayList;

public interface ReadableArray {
    int size();

    ArrayList<Object> toArrayList();
}
