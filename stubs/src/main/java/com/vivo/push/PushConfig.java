// Stand-in for the vivo push SDK (com.vivo.push): init options.
package com.vivo.push;

public class PushConfig {
    final boolean agreePrivacy;
    private PushConfig(boolean agreePrivacy) { this.agreePrivacy = agreePrivacy; }
    public static class Builder {
        private boolean agree;
        public Builder agreePrivacyStatement(boolean agree) { this.agree = agree; return this; }
        public PushConfig build() { return new PushConfig(agree); }
    }
}
