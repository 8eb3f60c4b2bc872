// Stand-in for React Native (com.facebook.react, native code that cannot load on the JVM here): ReactContextBaseJavaModule, a
// native module holding the application context of the React host.
package com.facebook.react.bridge;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return reactApplicationContext;
    }

    @Override
    public void invalidate() {
    }
}
