// Stand-in for React Native (com.facebook.react, native code that cannot load on the JVM here): Event, one event of a view sent to
// its JS callback.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.WritableMap;

public abstract class Event<T extends Event> {
    private final int surfaceId;
    private final int viewTag;

    protected Event(int surfaceId, int viewTag) {
        this.surfaceId = surfaceId;
        this.viewTag = viewTag;
    }

    public final int getSurfaceId() { return surfaceId; }

    public final int getViewTag() { return viewTag; }

    public abstract String getEventName();

    protected WritableMap getEventData() { return null; }

    /** The data the host hands to JS with this event. */
    public final WritableMap eventData() { return getEventData(); }
}
