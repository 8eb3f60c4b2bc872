/*
 * Plays scale animations on views and reports the end of the loaded scale animation to one
 * caller-supplied listener. The running animation and its listener sit in instance fields, so each
 * start replaces both and stopAnimation cancels only the latest; onAnimationEnd clears them, so
 * the listener fires at most once.
 */
package com.wx.desktop.common.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.wx.desktop.common.R;

import logging.Logger3;

public class ImageScaleUtil implements Animation.AnimationListener {

    private ScaleAnimation scaleAnimation;
    private AnimationFinishListener listener;

    public void startScaleAnimation(Context context, View view, AnimationFinishListener listener) {
        if (context == null || view == null) {
            return;
        }
        this.listener = listener;
        // The cast needs pendant_img_scale to define a scale animation at its root, otherwise it
        // throws ClassCastException.
        scaleAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(context, R.anim.pendant_img_scale);
        view.startAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(this);
    }

    public void startRepeatableScaleAnimation(Context context, View view, AnimationFinishListener listener, boolean repeatable) {
        if (context == null || view == null) {
            return;
        }
        this.listener = listener;
        scaleAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(context, R.anim.pendant_img_scale);
        if (repeatable) {
            // Overrides the resource duration with 400 ms per cycle; with infinite repeat,
            // onAnimationEnd comes only once the animation is stopped, such as through
            // stopAnimation.
            scaleAnimation.setDuration(400);
            scaleAnimation.setRepeatCount(Animation.INFINITE);
        }
        view.startAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(this);
    }

    public void playBounceAnimation(final ImageView view) {
        // Grows from zero to full size around the view's centre; tension 1.5 briefly passes full
        // size before settling. It is not kept in the fields, so stopAnimation does not cancel it.
        Animation popup = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        popup.setDuration(500);
        popup.setInterpolator(new OvershootInterpolator(1.5f));
        view.startAnimation(popup);
    }

    public void stopAnimation() {
        if (scaleAnimation != null) {
            Logger3.log.i("ImageScaleUtil", "stopAnimation scaleAnimation cancel ");
            scaleAnimation.cancel();
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (listener != null) {
            listener.onFinish();
        }
        listener = null;
        scaleAnimation = null;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        Logger3.log.d("ImageScaleUtil", "onAnimationRepeat");
    }

    public interface AnimationFinishListener {
        void onFinish();
    }
}
