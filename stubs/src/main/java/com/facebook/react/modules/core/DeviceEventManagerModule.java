// Stand-in for React Native (com.facebook.react, native code that cannot load on the JVM here): DeviceEventManagerModule and its
// JS module RCTDeviceEventEmitter, through which native code emits device events to JS.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
