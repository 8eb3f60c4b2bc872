/*
 * Measures the time since the instance was created. That elapsed time is attached as pageStayTime
 * to two Tracker events under "login": a receivePage view event, which also carries the load
 * duration and cache origin, and a loadClick click event.
 */
package app.util2;

import com.wx.desktop.common.track.Tracker;

import java.util.Map;

public final class StayTimeTracker {
    private final long startTime = System.currentTimeMillis();

    public final long getElapsed() {
        return System.currentTimeMillis() - this.startTime;
    }

    public final void trackPageLoad(long loadDuration, boolean fromCache) {
        Map<String, Object> params = Tracker.INSTANCE.viewParams("empty");
        params.put("pageStayTime", this.getElapsed());
        params.put("loadDuration", loadDuration);
        params.put("from", fromCache ? 2 : 1);
        Tracker.INSTANCE.trackEvent("login", "interactReceive", "receivePage", params);

    }

    public final void trackLoginClick() {
        Map<String, Object> params = Tracker.INSTANCE.clickParams("empty");
        params.put("pageStayTime", this.getElapsed());
        Tracker.INSTANCE.trackEvent("login", "interactStart", "loadClick", params);
    }
}
