// Stand-in for React Native (com.facebook.react, native code that cannot load on the JVM here): NativeModule, a Java module that JS
// looks up by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void invalidate();
}
