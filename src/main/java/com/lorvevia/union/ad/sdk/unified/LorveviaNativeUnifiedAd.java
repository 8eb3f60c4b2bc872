/*
 * Represents a loaded ad that the app draws with its own layout. The caller reads the content
 * (title, description, images, icon, app details and links), builds its own views, and then calls
 * bindView with the root ViewGroup, an MgCustomerViewBinder and the views that should respond to
 * clicks. getMaterialType and getInteractionType return the codes defined in Type.Material and
 * Type.Interaction. Video playback state arrives through setVideoListener. onResume, onPause and
 * destroy follow the host page's visibility and lifetime. Getters marked Nullable may return null.
 */
package com.lorvevia.union.ad.sdk.unified;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvevia.union.ad.adn.mg.adapter.MgCustomerViewBinder;

import java.util.List;

/**
 * Instances arrive in NativeUnifiedAdListener.onAdLoad. The same object is passed back to that
 * listener's show, click and render-failure callbacks.
 */
public interface LorveviaNativeUnifiedAd {

    /**
     * 创建好渲染视图后，进行视图绑定注册
     */
    void bindView(Activity activity, @NonNull ViewGroup root, @NonNull MgCustomerViewBinder binder, @NonNull List<View> clickViews);

    /**
     * 获取图片集合, 可能为null @Nullable
     */
    @Nullable
    List<LorveviaNativeImage> getImageList();

    /**
     * 图标Url, 可能为null @Nullable
     */
    @Nullable
    String getIconUrl();

    /**
     * 图标Bitmap, 可能为null @Nullable
     */
    @Nullable
    Bitmap getIcon();

    /**
     * 获取视频时间
     */
    int getVideoDuration();

    /**
     * 获取广告类型
     *
     * @return 具体视频类型参考 {@link Type.Material}
     */
    int getMaterialType();

    /**
     * 获取广告交互类型
     *
     * @return 具体交互类型参考{@link Type.Interaction}
     */
    int getInteractionType();

    /**
     * 设置播放器状态回调
     */
    void setVideoListener(NativeUnifiedVideoListener listener);

    /**
     * 获取广告标题
     */
    @Nullable
    String getTitle();

    /**
     * 获取广告描述
     */
    String getDescription();

    /**
     * 获取应用的版本号
     */
    @Nullable
    String getAppVersion();

    /**
     * 应用市场获取广告所属的应用名称
     */
    @Nullable
    String getAppName();

    /**
     * 应用市场获取广告所属的开发者名称
     */
    @Nullable
    String getDevelopName();

    /**
     * 获取App隐私政策网址
     */
    @Nullable
    String getAppPrivacyLink();

    /**
     * 获取App权限网址
     */
    @Nullable
    String getPermissionInfoLink();

    /**
     * 获取App权限JSON文件网址
     */
    @Nullable
    String getPermissionJsonInfoLink();

    /**
     * 获取App功能介绍网址
     */
    @Nullable
    String getIntroductionInfoLink();

    /**
     * 广告页面可见时调用
     */
    void onResume();

    /**
     * 广告页面不可见时调用
     */
    void onPause();

    /**
     * 广告销毁 activity销毁时调用
     */
    void destroy();
}
