package com.misadex.ipspace.pd.view.helper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.misadex.ipspace.pd.view.pojo.ItemBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Animates each item with an ObjectAnimator. Open animators are kept by item index so that a later
 * close can cancel them.
 */
public class AnimatorMenuAnimationHandler extends MenuAnimationHandler {

    private boolean animating;
    private Map<String, ObjectAnimator> animators = new HashMap<>();
    private int mode;

    public AnimatorMenuAnimationHandler() {
        setAnimating(false);
    }

    /**
     * Close the menu, collapsing its items inward toward some point on the screen.
     *
     * @param origin the point on the screen to which the menu items should collapse.
     */
    @Override
    public void animateClose(Point origin) {
        super.animateClose(origin);
        setAnimating(true);
        Animator lastAnimation = null;

        for (int i = 0; i < menu.getItems().size(); i++) {
            // Cancelling a running open animator fires its listener, which places the item in mode
            // 0 before the close animator is built.
            ObjectAnimator prevAnimator = animators.get("" + i);
            if (prevAnimator != null) {
                prevAnimator.cancel();
                animators.remove("" + i);
            }

            // Worked example for the close target: item x 300, width 40 and origin x 100 give
            // translationX = −(300 − 100 + 20) = −220.
            PropertyValuesHolder translateX = PropertyValuesHolder.ofFloat(
                    View.TRANSLATION_X, -(menu.getItems().get(i).x - origin.x + menu.getItems().get(i).width / 2));
            PropertyValuesHolder translateY = PropertyValuesHolder.ofFloat(
                    View.TRANSLATION_Y, -(menu.getItems().get(i).y - origin.y + menu.getItems().get(i).height / 2));
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0f);
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 0.0f);

            ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(menu.getItems().get(i).view, translateX, translateY, scaleX, scaleY, alpha);
            animation.setDuration(500);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            // Mode 1 on end or cancel moves the item to the menu center and attaches it to the
            // menu.
            animation.addListener(new ItemAnimationListener(menu.getItems().get(i), 1));
            // Item 0 gets the longest start delay and all durations are 500 ms, so its animator
            // ends last and carries the state listener.
            if (i == 0) {
                lastAnimation = animation;
            }

            // With 4 items, the start delays are 80, 60, 40 and 20 ms for items 0 to 3.
            animation.setStartDelay((menu.getItems().size() - i) * 20);
            animation.start();
        }

        if (lastAnimation != null) {
            lastAnimation.addListener(new AnimationStateListener());
        }
    }

    /**
     * Open the menu, animating its items from some point on the screen.
     *
     * @param origin the point on the screen from which the menu items should radiate.
     * @param mode   1 to start the item translation relative to the origin, otherwise from zero
     */
    @Override
    public void animateOpen(Point origin, int mode) {
        super.animateOpen(origin, mode);
        this.mode = mode;
        setAnimating(true);
        Animator lastAnimation = null;

        for (int i = 0; i < menu.getItems().size(); i++) {
            // Items start invisible at zero scale, so each animator grows them from nothing to
            // full size.
            menu.getItems().get(i).view.setScaleX(0f);
            menu.getItems().get(i).view.setScaleY(0f);
            menu.getItems().get(i).view.setAlpha(0f);

            PropertyValuesHolder translateX, translateY;
            // A single-value holder animates from the view's current value. Mode 1 targets the
            // item offset from the origin; other modes return translation to 0.
            if (mode == 1) {
                translateX = PropertyValuesHolder.ofFloat(
                        View.TRANSLATION_X, menu.getItems().get(i).x - origin.x + menu.getItems().get(i).width / 2);
                translateY = PropertyValuesHolder.ofFloat(
                        View.TRANSLATION_Y, menu.getItems().get(i).y - origin.y + menu.getItems().get(i).height / 2);
            } else {
                translateX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0.0f);
                translateY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0.0f);
            }
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f);
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1.0f);

            ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(menu.getItems().get(i).view, translateX, translateY, scaleX, scaleY, alpha);
            animation.setDuration(500);
            // A tension of 0 removes the overshoot and leaves a plain deceleration.
            animation.setInterpolator(new OvershootInterpolator(0f));
            animation.addListener(new ItemAnimationListener(menu.getItems().get(i), 0));
            if (i == 0) {
                lastAnimation = animation;
            }

            animation.setStartDelay((menu.getItems().size() - i) * 20);
            animation.start();
            // Only open animators are stored, so a later close cannot cancel an earlier close.
            animators.put("" + i, animation);
        }

        if (lastAnimation != null) {
            lastAnimation.addListener(new AnimationStateListener());
        }
    }

    /**
     * Return whether the menu is currently performing an open or closed animation.
     */
    @Override
    public boolean isAnimating() {
        return animating;
    }

    /**
     * Set whether the menu is currently performing an open or closed animation.
     */
    @Override
    protected void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * An AnimatorListener instance that places its item with placeItem when the
     * animation ends or is cancelled.
     */
    protected class ItemAnimationListener implements Animator.AnimatorListener {

        private ItemBase item;
        private int mode;

        public ItemAnimationListener(ItemBase item, int mode) {
            this.item = item;
            this.mode = mode;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Applies the final layout after the transform animation: mode 0 from open keeps the
            // item in place, and mode 1 from close recenters and attaches it.
            placeItem(item, mode);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            // Make sure that if this animation was canceled by another opening/closing action,
            // the properties of this item are reset to their expected states.
            placeItem(item, mode);
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }
    }
}
