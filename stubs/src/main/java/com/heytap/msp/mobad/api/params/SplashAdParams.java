// Stand-in for the OPPO ad SDK (com.heytap.msp.mobad), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.heytap.msp.mobad.api.params;

import android.view.View;

public class SplashAdParams {
    public final long fetchTimeout;
    public final boolean showPreLoadPage;
    public final View bottomArea;

    private SplashAdParams(Builder b) {
        fetchTimeout = b.fetchTimeout;
        showPreLoadPage = b.showPreLoadPage;
        bottomArea = b.bottomArea;
    }

    public static class Builder {
        private long fetchTimeout = 3000;
        private boolean showPreLoadPage;
        private View bottomArea;

        public Builder setFetchTimeout(long timeout) { fetchTimeout = timeout; return this; }
        public Builder setShowPreLoadPage(boolean show) { showPreLoadPage = show; return this; }
        public Builder setBottomArea(View view) { bottomArea = view; return this; }
        public SplashAdParams build() { return new SplashAdParams(this); }
    }
}
