// Stand-in for the Pangle/CSJ ad SDK with its mediation layer (com.bytedance.sdk.openadsdk), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.bytedance.sdk.openadsdk.mediation.bridge.custom.native_ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationNativeAdAppInfo;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationViewBinder;

import java.util.List;
import java.util.Map;

/** One ad a custom network adapter hands to the mediation; the mediation shows it as a feed ad. */
public abstract class MediationCustomNativeAd {
    private String title;
    private String description;
    private String iconUrl;
    private List<String> imageList;
    private int adImageMode;
    private int interactionType;
    private Map<String, Object> mediaExtraInfo;
    private MediationNativeAdAppInfo nativeAdAppInfo;
    private double biddingPrice;

    public void setTitle(String title) { this.title = title; }
    public void setDescription(String description) { this.description = description; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public void setImageList(List<String> imageList) { this.imageList = imageList; }
    public void setAdImageMode(int mode) { this.adImageMode = mode; }
    public void setInteractionType(int type) { this.interactionType = type; }
    public void setMediaExtraInfo(Map<String, Object> info) { this.mediaExtraInfo = info; }
    public void setNativeAdAppInfo(MediationNativeAdAppInfo info) { this.nativeAdAppInfo = info; }
    public void setBiddingPrice(double price) { this.biddingPrice = price; }

    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public String getIconUrl() { return iconUrl; }
    public List<String> getImageList() { return imageList; }
    public int getAdImageMode() { return adImageMode; }
    public int getInteractionType() { return interactionType; }
    public Map<String, Object> getMediaExtraInfo() { return mediaExtraInfo; }
    public MediationNativeAdAppInfo getNativeAdAppInfo() { return nativeAdAppInfo; }
    public double getBiddingPrice() { return biddingPrice; }

    public void render() {}

    public View getExpressView() { return null; }

    public void registerView(Activity activity, ViewGroup container, List<View> clickViews, List<View> creativeViews, List<View> directDownloadViews, MediationViewBinder viewBinder) {}

    public void onPause() {}

    public void onResume() {}

    public void onDestroy() {}
}
