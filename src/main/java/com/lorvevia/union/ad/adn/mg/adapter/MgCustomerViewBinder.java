/*
 * Holds a layout resource id and a media view id, which are set through the Builder and can only
 * be read afterwards.
 */
package com.lorvevia.union.ad.adn.mg.adapter;

public class MgCustomerViewBinder {

    private int layoutId;
    private int mediaViewId;

    /**
     * Copies the builder's values, so later setter calls on the same builder do not change this
     * binder.
     */
    public MgCustomerViewBinder(Builder builder) {
        this.layoutId = builder.layoutId;
        this.mediaViewId = builder.mediaViewId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getMediaViewId() {
        return mediaViewId;
    }

    public static class Builder {

        /**
         * An id whose setter is never called stays 0.
         */
        private int layoutId;
        private int mediaViewId;

        /**
         * Each setter returns the builder, so calls can be chained before build.
         */
        public Builder setLayoutId(int layoutId) {

            this.layoutId = layoutId;
            return this;
        }

        public Builder setMediaViewId(int mediaViewId) {
            this.mediaViewId = mediaViewId;
            return this;
        }

        public MgCustomerViewBinder build() {
            return new MgCustomerViewBinder(this);
        }

    }



}
