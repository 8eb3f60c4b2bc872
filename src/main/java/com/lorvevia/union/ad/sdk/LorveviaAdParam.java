/*
 * Carries the settings for one ad request: placement id, number of ads, container size, video
 * sound, a bottom-area resource id and a Context. The class has only getters, and its constructor
 * is private, so callers must go through Builder. Each Builder setter stores one value and returns
 * the same Builder, so calls can be chained. build() copies every field into a new
 * LorveviaAdParam. Any value that is never set keeps the Java default: null, 0 or false.
 */
package com.lorvevia.union.ad.sdk;

import android.content.Context;

/**
 * @Description: 广告加载参数
 */
public class LorveviaAdParam {

    /**
     * 1:竖屏，2:横屏
     */
    public static final int SCREEN_ORIENTATION_PORTRAIT = 1;
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 2;

    private Context context;

    //广告位Id
    private String scene;

    //拉取广告数量
    private int adCount;

    //广告视频声音
    private boolean volumeOn;

    //容器宽度
    private int width;

    //容器高度
    private int height;

    //OPPO固定ID 底部栏ID
    private int oppoBottomAreaRes;

    /**
     * The fields are copied when build() runs, so later setter calls on the same Builder do not
     * change this object. The Context reference itself is shared, not copied.
     */
    private LorveviaAdParam(Builder builder) {
        this.volumeOn = builder.volumeOn;
        this.scene = builder.scene;
        this.context = builder.context;
        this.oppoBottomAreaRes = builder.oppoBottomAreaRes;
        this.width = builder.width;
        this.height = builder.height;
        this.adCount = builder.adCount;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean getVolumeOn() {
        return volumeOn;
    }

    public Context getContext() {
        return context;
    }

    public String getScene() {
        return scene;
    }

    public int getOppoBottomAreaRes() {
        return oppoBottomAreaRes;
    }

    public int getAdCount() {
        return adCount;
    }


    /**
     * Nothing is required before build(). For example, new Builder().setScene(s).build() gives
     * adCount 0, width 0, height 0, volumeOn false and a null context.
     */
    public static final class Builder {
        private int adCount;
        private Context context;
        private String scene;
        private int oppoBottomAreaRes;
        private int width;
        private int height;
        private boolean volumeOn;

        public Builder setVolumeOn(boolean volumeOn) {
            this.volumeOn = volumeOn;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setOppoBottomAreaRes(int oppoBottomAreaRes) {
            this.oppoBottomAreaRes = oppoBottomAreaRes;
            return this;
        }

        public Builder() {
        }


        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setScene(String scene) {
            this.scene = scene;
            return this;
        }

        /**
         * No validation happens here, so a missing scene or context reaches the loader as null.
         * Each call returns a new instance.
         */
        public LorveviaAdParam build() {
            return new LorveviaAdParam(this);
        }

    }
}
