// Stand-in for React Native (com.facebook.react, native code that cannot load on the JVM here): ThemedReactContext, the context of
// the views of one surface, tied to the application's React context.
package com.facebook.react.uimanager;

import android.content.Context;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.EventDispatcher;

public class ThemedReactContext extends ReactContext {
    private final ReactApplicationContext reactApplicationContext;
    private final int surfaceId;

    public ThemedReactContext(ReactApplicationContext reactApplicationContext, Context base, int surfaceId) {
        super(base);
        this.reactApplicationContext = reactApplicationContext;
        this.surfaceId = surfaceId;
    }

    public ReactApplicationContext getReactApplicationContext() { return reactApplicationContext; }

    public int getSurfaceId() { return surfaceId; }

    @Override
    public EventDispatcher getEventDispatcher() { return reactApplicationContext.getEventDispatcher(); }
}
