// Stand-in for React Native (com.facebook.react, native code that cannot load on the JVM here): WritableArray, a JS array built in
// Java.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushInt(int value);
}
