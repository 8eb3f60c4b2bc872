/*
 * Wraps an already loaded native express ad view so the mediation layer can show it as a custom
 * native ad. The constructor tags the instance with a random object code and publishes it through
 * media extra info. getExpressView hands the wrapped view to the mediation SDK, while render and
 * onDestroy forward to that view through tasks given to AdThreadUtils.runInBackground. The object
 * code is the key passed to the listener, so the caller can tell which ad failed. Once the destroy
 * task has cleared the view, a later render task reports a render failure instead of rendering.
 */
package com.lorvevia.union.ad.adn.mg.adapter.gdt.model;

import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad.MediationCustomNativeAd;
import com.lorvevia.union.ad.AdLog;
import com.lorvevia.union.ad.AdThreadUtils;
import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerNativeListener;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GdtCustomNativeExpressAd extends MediationCustomNativeAd {
    private com.qq.e.ads.nativ.NativeExpressADView mNativeExpressADView;
    private MgCustomerNativeListener mMgCustomerNativeListener;
    private String mObjCode;

    public GdtCustomNativeExpressAd(com.qq.e.ads.nativ.NativeExpressADView nativeExpressADView, MgCustomerNativeListener mgCustomerNativeListener) {
        mNativeExpressADView = nativeExpressADView;
        mMgCustomerNativeListener = mgCustomerNativeListener;
        mObjCode = createObjCode();
        Map<String, Object> extra = new HashMap();
        extra.put("extra_key_adn_obj_code", mObjCode);
        extra.put("extra_key_adn_source", "");
        setMediaExtraInfo(extra);
    }

    private String createObjCode() {
        // Joins the random UUID text with the current millisecond clock.
        return "" + UUID.randomUUID().toString() + System.currentTimeMillis();
    }

    @Override
    public View getExpressView() {
        return mNativeExpressADView;
    }

    public com.qq.e.ads.nativ.NativeExpressADView getNativeExpressADView() {
        return mNativeExpressADView;
    }

    public String getObjCode() {
        return mObjCode;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception thrown by the wrapped view's destroy is caught and dropped inside the
        // task.
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    AdLog.log("gdt nativeexpress bidding:destroy");
                    if (mNativeExpressADView != null) {
                        mNativeExpressADView.destroy();
                        // Clearing the field makes a second destroy do nothing and sends a later
                        // render down its failure branch.
                        mNativeExpressADView = null;
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void render() {
        super.render();
        AdThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                if (mNativeExpressADView != null) {
                    AdLog.log("gdt nativeexpress bidding:开始 render");
                    mNativeExpressADView.render();
                } else if (mMgCustomerNativeListener != null) {
                    AdLog.log("gdt nativeexpress bidding:onRenderFail");
                    mMgCustomerNativeListener.onRenderFail(mObjCode);
                }
            }
        });
    }
}
