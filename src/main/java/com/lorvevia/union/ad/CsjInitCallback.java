/*
 * Logs the TT ad SDK's init outcome through AdLog, dropping the failure code and message.
 */
package com.lorvevia.union.ad;

import com.bytedance.sdk.openadsdk.TTAdSdk;

public class CsjInitCallback implements TTAdSdk.Callback {
    @Override
    public void success() {
        AdLog.log("CSJ init success");
    }

    @Override
    public void fail(int code, String msg) {
        AdLog.log("CSJ init fail");
    }
}
