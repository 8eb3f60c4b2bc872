// Stand-in for React Native (com.facebook.react, native code that cannot load on the JVM here): Promise, the JS promise a
// native method settles.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String message);

    void reject(String code, String message);

    void reject(Throwable throwable);
}
