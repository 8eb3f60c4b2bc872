/*
 * Value object for an app switch event, carrying a public id and type plus a private dismissal
 * flag read through isDismissed; toString prints that flag as "dc".
 */
package com.misadex.ipspace.pd.controller.appswitch;

public class AppSwitchEvent {
    public final String eventId;
    public final int eventType;
    private boolean dismissed = false;

    public AppSwitchEvent(String eventId, int eventType, boolean dismissed) {
        this.eventId = eventId;
        this.eventType = eventType;
        this.dismissed = !dismissed;
    }

    public boolean isDismissed() {
        return this.dismissed;
    }

    @Override
    public String toString() {
        return "AppSwitchEvent{" +
                "dc=" + dismissed +
                ", id='" + eventId + '\'' +
                ", type=" + eventType +
                '}';
    }
}
