// Stand-in for the OPPO ad SDK (com.heytap.msp.mobad), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.heytap.msp.mobad.api;

public class InitParams {
    private final boolean debug;

    private InitParams(Builder b) { debug = b.debug; }

    public boolean isDebug() { return debug; }

    public static class Builder {
        private boolean debug;
        public Builder setDebug(boolean debug) { this.debug = debug; return this; }
        public InitParams build() { return new InitParams(this); }
    }
}
