// Stand-in for React Native (com.facebook.react, native code that cannot load on the JVM here): Callback, a JS function passed to
// a native method.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
