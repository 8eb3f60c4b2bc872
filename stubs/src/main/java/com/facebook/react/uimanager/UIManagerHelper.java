// Stand-in for React Native (com.facebook.react, native code that cannot load on the JVM here): UIManagerHelper, finding the event
// dispatcher and surface of a view.
package com.facebook.react.uimanager;

import android.view.View;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.EventDispatcher;

public class UIManagerHelper {
    public static EventDispatcher getEventDispatcherForReactTag(ReactContext context, int reactTag) {
        return context == null ? null : context.getEventDispatcher();
    }

    public static int getSurfaceId(View view) {
        return view.getContext() instanceof ThemedReactContext
                ? ((ThemedReactContext) view.getContext()).getSurfaceId() : -1;
    }
}
