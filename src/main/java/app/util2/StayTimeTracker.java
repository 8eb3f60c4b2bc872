package app.util2;

import com.wx.desktop.common.track.Tracker;

import java.util.Map;

/**
 * Elapsed time counts from construction, so create one per page visit.
 */
public final class StayTimeTracker {
    private final long startTime = System.currentTimeMillis();

    public final long getElapsed() {
        return System.currentTimeMillis() - this.startTime;
    }

    public final void trackPageLoad(long loadDuration, boolean fromCache) {
        Map<String, Object> params = Tracker.receiveParams(Tracker.instance, (String) null, 1, (Object) null);
        // Milliseconds since this tracker was created.
        params.put("pageStayTime", this.getElapsed());
        params.put("loadDuration", loadDuration);
        // 2 when the page came from cache, 1 otherwise.
        params.put("from", fromCache ? 2 : 1);
        Tracker.instance.trackEvent("login", "interactReceive", "receivePage", params);

    }

    public final void trackLoginClick() {
        Map<String, Object> params = Tracker.clickParams(Tracker.instance, (String) null, 1, (Object) null);
        params.put("pageStayTime", this.getElapsed());
        Tracker.instance.trackEvent("login", "interactStart", "loadClick", params);
    }
}
