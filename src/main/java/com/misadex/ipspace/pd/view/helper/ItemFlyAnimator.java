/*
 * Animates the sub-items of a satellite menu flying out from a point and folding back into it.
 * Each item gets its own ObjectAnimator, which moves, spins and scales the item's view, and also
 * fades it when folding. Expansion stores each item's animator in a map keyed by index, so a later
 * collapse or cancelAll can stop items that are still moving. Each animator reports to an
 * ItemAnimListener, which raises the item's background elevation on start and passes the end to
 * onItemAnimEnd with a direction flag. The animator for index 0 also gets an AnimEndListener.
 */
package com.misadex.ipspace.pd.view.helper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.misadex.ipspace.pd.R;
import com.misadex.ipspace.pd.view.widget.SatelliteMenu;

import java.util.HashMap;
import java.util.Map;

public class ItemFlyAnimator extends PendantAnimator {

    /**
     * Starts false in the constructor and is set true when either direction begins.
     */
    private boolean animating;

    /**
     * Keys are item indexes turned into strings ("0", "1", ...). Only expandFromPoint adds
     * entries; collapse removes them one by one and cancelAll clears them all.
     */
    private Map<String, ObjectAnimator> animators = new HashMap<>();

    public ItemFlyAnimator() {
        setAnimating(false);
    }

    @Override
    public void collapseToPoint(Point point) {
        super.expandFromPoint(point);
        setAnimating(true);

        Animator animator = null;

        // satellite menu items fold to the end point
        for (int i = 0; i < satelliteMenu.getSubItems().size(); i++) {
            // An unfinished unfold animator for this item is cancelled first so two animators
            // never drive the same view at once. The cancel reaches its ItemAnimListener with
            // direction 0.
            ObjectAnimator animator1 = animators.get(i + "");
            if (animator1 != null) {
                animator1.cancel();
                animators.remove(i + "");
            }

            // The target is the negated expand offset. For example, item x 300, width 60 and
            // point.x 100 give 300 - 100 + 30 = 230 on expand and -230 here. width/2 is integer
            // division.
            PropertyValuesHolder translationX =
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, -(satelliteMenu.getSubItems().get(i).x - point.x + satelliteMenu.getSubItems().get(i).width/2));

            PropertyValuesHolder translationY =
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, -(satelliteMenu.getSubItems().get(i).y - point.y + satelliteMenu.getSubItems().get(i).height/2));

            // -720 degrees is two full turns, the mirror of the +720 used on expand.
            PropertyValuesHolder rotation =
                PropertyValuesHolder.ofFloat(View.ROTATION, -4 * 180f);

            PropertyValuesHolder scaleX =
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 0f);

            PropertyValuesHolder scaleY =
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f);

            PropertyValuesHolder opacity =
                PropertyValuesHolder.ofFloat(View.ALPHA, 0);

            ObjectAnimator animAll =
                ObjectAnimator.ofPropertyValuesHolder(satelliteMenu.getSubItems().get(i).view,
                    translationX, translationY, rotation, scaleX, scaleY, opacity);

            animAll.setDuration(500);
            animAll.setInterpolator(new AccelerateDecelerateInterpolator());
            animAll.addListener(new ItemAnimListener(satelliteMenu.getSubItems().get(i), 1));
            // Index 0 has the longest start delay and the same 500 ms duration as the others, so
            // it starts last and ends last.
            if (i == 0) {
                animator = animAll;
            }
            // With 3 items the delays are 60, 40 and 20 ms for i = 0, 1 and 2.
            animAll.setStartDelay((satelliteMenu.getSubItems().size() - i) * 20);
            animAll.start();
        }

        if (animator != null) {
            animator.addListener(new AnimEndListener());
        }
    }

    @Override
    public void expandFromPoint(Point point) {
        super.expandFromPoint(point);
        setAnimating(true);

        Animator animator = null;

        // satellite menu items unfold from the start point
        for (int i = 0; i < satelliteMenu.getSubItems().size(); i++) {

            // Forcing scale to 0 makes each item grow from nothing, whatever scale it was left at.
            satelliteMenu.getSubItems().get(i).view.setScaleX(0);
            satelliteMenu.getSubItems().get(i).view.setScaleY(0);

            PropertyValuesHolder translationX =
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, satelliteMenu.getSubItems().get(i).x - point.x + satelliteMenu.getSubItems().get(i).width / 2);

            PropertyValuesHolder translationY =
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, satelliteMenu.getSubItems().get(i).y - point.y + satelliteMenu.getSubItems().get(i).height / 2);

            PropertyValuesHolder rotation =
                PropertyValuesHolder.ofFloat(View.ROTATION, 4 * 180f);

            PropertyValuesHolder scaleX =
                    PropertyValuesHolder.ofFloat(View.SCALE_X, 1f);

            PropertyValuesHolder scaleY =
                    PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f);

            ObjectAnimator animAll =
                ObjectAnimator.ofPropertyValuesHolder(satelliteMenu.getSubItems().get(i).view,
                    translationX, translationY, rotation, scaleX, scaleY);

            animAll.setDuration(500);
            // With tension 0 the curve becomes (t-1)^3 + 1, which decelerates without passing the
            // target.
            animAll.setInterpolator(new OvershootInterpolator(0));
            animAll.addListener(new ItemAnimListener(satelliteMenu.getSubItems().get(i), 0));
            if (i == 0) {
                animator = animAll;
            }
            animAll.setStartDelay((satelliteMenu.getSubItems().size() - i) * 20);
            animAll.start();

            // put replaces any earlier entry for this index without cancelling it.
            animators.put(i + "", animAll);
        }
        if (animator != null) {
            animator.addListener(new AnimEndListener());
        }
    }

    @Override
    public void cancelAll() {
        if (animators != null) {
            for (ObjectAnimator animator : animators.values()) {
                // isRunning stays false while an animator is still waiting out its start delay, so
                // such animators are only dropped from the map.
                if (animator != null && animator.isRunning()) {
                    animator.cancel();
                }
            }
            animators.clear();
        }
    }

    @Override
    public boolean isAnimating() {
        return this.animating;
    }

    @Override
    protected void setAnimating(boolean animating) {
        this.animating = animating;
    }

    /**
     * The direction passed in is 0 from expandFromPoint and 1 from collapseToPoint.
     */
    protected class ItemAnimListener implements Animator.AnimatorListener {

        private SatelliteMenu.SubItem item;

        private int direction;

        public ItemAnimListener(SatelliteMenu.SubItem item, int direction) {
            this.item = item;
            this.direction = direction;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            // If the item view has no img_bg child, nothing changes. setElevation takes pixels.
            View vwImg = item.view.findViewById(R.id.img_bg);
            if (vwImg != null) {
                vwImg.setElevation(24);
            }
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            onItemAnimEnd(item, direction);
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // Cancel is treated the same as end, so each item is finished even when its animation
            // is interrupted.
            onItemAnimEnd(item, direction);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }

}
