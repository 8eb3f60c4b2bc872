/*
 * Ways to fit a Spine design size into a view, each giving one uniform scale and an anchor point.
 * FIT_HEIGHT scales to the view height and centres horizontally; for example, a 1080x2400 view
 * with a 540x1200 design gives 2.0, anchored at (540, 0). FIT_INSIDE uses the smaller of the width
 * and height ratios.
 */
package com.misadex.ipspace.pd.view.wsspine;

public enum E_SpineFitMode {

    FIT_HEIGHT{

        /**
         * 适应高度的缩放逻辑: scale = viewH / spineH, 然后左右居中
         */
        @Override
        float[] getPosition(float viewW, float viewH, float spineW, float spineH) {
            return new float[]{ viewW / 2, 0f };
        }

        @Override
        float getScale(float viewW, float viewH, float spineW, float spineH) {
            return viewH / spineH;
        }
    },

    FIT_INSIDE {
        @Override
        float[] getPosition(float viewW, float viewH, float spineW, float spineH) {
            float x = viewW / 2;
            // When the width ratio is smaller, width limits the scale, so the leftover height is
            // split evenly above and below.
            if (viewW / spineW > viewH / spineH) {
                // 宽度余量充足
                return new float[]{x, 0f};
            } else {
                return new float[]{x, (viewH - spineH * getScale(viewW, viewH, spineW, spineH)) / 2};
            }
        }

        @Override
        float getScale(float viewW, float viewH, float spineW, float spineH) {
            return Math.min(viewW / spineW, viewH / spineH);
        }
    }
    ;

    abstract float[] getPosition(float viewW, float viewH, float spineW, float spineH);
    abstract float getScale(float viewW, float viewH, float spineW, float spineH);

}
