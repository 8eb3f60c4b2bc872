// Stand-in for React Native (com.facebook.react, native code that cannot load on the JVM here): EventDispatcher. With no JS side,
// each event goes at once to the registered listeners (the host's side).
package com.facebook.react.uimanager.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcher {
    private final List<EventDispatcherListener> listeners = new CopyOnWriteArrayList<>();

    public void dispatchEvent(Event<?> event) {
        for (EventDispatcherListener l : listeners) l.onEventDispatch(event);
    }

    public void addListener(EventDispatcherListener listener) { listeners.add(listener); }

    public void removeListener(EventDispatcherListener listener) { listeners.remove(listener); }
}
