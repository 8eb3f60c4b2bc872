// Stand-in for the Tencent GDT ad SDK (com.qq.e), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.GdtAdBase;

import java.util.ArrayList;
import java.util.List;

/** A self-rendered image ad (pattern type 1) with text; bound to its container it is exposed. */
public class NativeUnifiedADData extends GdtAdBase {
    private NativeADEventListener eventListener;

    public NativeUnifiedADData(String posId) {
        super(posId);
        loaded = true;
    }

    public int getAdPatternType() { return 1; }
    public String getTitle() { return "广告"; }
    public String getDesc() { return "广点通广告"; }
    public String getIconUrl() { return ""; }
    public String getImgUrl() { return ""; }
    public List<String> getImgList() { return new ArrayList<>(); }
    public int getPictureWidth() { return 1280; }
    public int getPictureHeight() { return 720; }
    public int getVideoDuration() { return 0; }
    public boolean isAppAd() { return false; }
    public NativeUnifiedADAppMiitInfo getAppMiitInfo() { return null; }

    public void setNativeAdEventListener(NativeADEventListener listener) { this.eventListener = listener; }

    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params, List<View> clickViews) {
        handler.post(() -> {
            if (shown || eventListener == null) return;
            shown = true;
            eventListener.onADExposed();
        });
    }

    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {}

    public void resume() {}

    public void pauseVideo() {}


    public void destroy() { loaded = false; }
}
