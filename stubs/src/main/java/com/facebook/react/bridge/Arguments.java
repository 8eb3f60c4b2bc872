// Stand-in for React Native (com.facebook.react, native code that cannot load on the JVM here): Arguments, the factory of maps
// passed to JS.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }
}
