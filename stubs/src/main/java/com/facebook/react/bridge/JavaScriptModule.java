// Stand-in for React Native (com.facebook.react, native code that cannot load on the JVM here): JavaScriptModule, the marker of
// an interface whose calls go to JS.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
