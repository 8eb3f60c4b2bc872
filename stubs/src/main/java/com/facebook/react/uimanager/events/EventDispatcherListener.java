// Stand-in for React Native (com.facebook.react, native code that cannot load on the JVM here): EventDispatcherListener, told of
// each dispatched event.
package com.facebook.react.uimanager.events;

public interface EventDispatcherListener {
    void onEventDispatch(Event<?> event);
}
