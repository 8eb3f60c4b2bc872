/*
 * Flings the pendant's floating window in a rise-and-fall "pop-up". A ValueAnimator walks a
 * keyframe curve, and each value is scaled into pixel offsets that are added to the window params.
 * startPos and endPos must be set before startPopUp, which takes the direction and 20% of the span
 * from them. slowDown can be called during the fling to damp later frames. Once the value drops
 * below 0.10 the animator stops itself and refreshes the layouts, and its end marks the long click
 * finished.
 */
package com.misadex.ipspace.pd.view.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.misadex.ipspace.pd.controller.PendantController;
import com.misadex.ipspace.pd.view.widget.PendantView;

import logging.Logger3;

/**
 * 挂件相关动画
 */
public class PendantLaunchAnimator {

    /**
     * Null before the first startPopUp and after a cancel or a self-stop.
     */
    private ValueAnimator animator;
    protected long duration;
    private final PendantView pendantView;

    /**
     * Number of slowDown calls since the last startPopUp. The update listener uses it to damp
     * values.
     */
    private int touchSideTimes;
    boolean moveToLeft, moveToUp;

    /**
     * translationX blocks vertical movement and translationY blocks horizontal movement.
     * Orientation 0 moves only params.x; any orientation other than 0, 90, 180 or 270 moves both
     * axes.
     */
    boolean translationX, translationY;
    private boolean slowDown;
    /**
     * Is 0 or 5 and is added to the value before scaling, so 5 means an extra 5% of xLen and yLen
     * per frame.
     */
    private int slowOffset;

    /**
     * Hold the raw end-minus-start span until startPopUp replaces them with 20% of its magnitude.
     */
    private int xLen, yLen;

    private float range;

    private int[] startPos, endPos;

    private final int slowDownLimit = 10;
    private final PendantController controller;

    public PendantLaunchAnimator(PendantView pendantView, PendantController controller) {
        this.pendantView = pendantView;
        this.controller = controller;
    }

    private void setOrientation(int orientation) {
        this.translationX = orientation == 0 || orientation == 180;
        this.translationY = orientation == 90 || orientation == 270;
    }

    private void moveWindow(int xOff, int yOff) {
        WindowManager.LayoutParams params = pendantView.getAnimWindowParams();

        int x = params.x;
        int y = params.y;

        // Offsets are added to the current position on every frame, so the animated value acts
        // like a speed, not a position.
        if (!translationY) {
            if (moveToLeft) {
                params.x = x - xOff;
            } else {
                params.x = x + xOff;
            }
        }

        if (!translationX) {
            if (moveToUp) {
                params.y = y - yOff;
            } else {
                params.y = y + yOff;
            }
        }

        pendantView.updateEdgeDocking(params);
    }

    private void finishMove() {
        pendantView.refreshLayouts();
    }

    private void updateDirection() {
        // startPos and endPos must both be set and hold at least two elements. For start (100,200)
        // and end (300,150): xLen 200 gives moveToLeft true, and yLen -50 gives moveToUp false.
        xLen = endPos[0] - startPos[0];
        yLen = endPos[1] - startPos[1];
        moveToLeft = xLen > 0;
        moveToUp = yLen > 0;
        Logger3.INSTANCE.i("LaunchAnim", "setDirection isMoveToLeft :" + moveToLeft + " , isMoveToUp : "
                + moveToUp + " ，isTranslationX ： " + translationX + " ，isTranslationY： " + translationY);
    }
    /**
     * 通知弹射结束。
     */
    public void reportCatapultEnd() {
        controller.sendEvent("box_show_catapult_ending");
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    public boolean isMoveToLeft() {
        return moveToLeft;
    }

    public boolean isMoveToUp() {
        return moveToUp;
    }

    public int getTouchSideTimes() {
        return touchSideTimes;
    }

    public void startPopUp(final PendantController controller, final int minLen, final int maxLen, long duration, long moveLength, int orientation) {

        // Resets the per-fling damping state left over from any previous fling.
        touchSideTimes = 0;
        slowDown = false;
        slowOffset = 0;
        controller.sendEventToJs("record_pendant_action_event", "popUp");

        setOrientation(orientation);
        updateDirection();

        this.duration = duration;
        Logger3.INSTANCE.i("LaunchAnim", "moveLength :" + moveLength + ",getMinLen:" + minLen + ",getMaxLen:" + maxLen);

        range = 100;
        // The direction is already stored in the booleans, so only the magnitude is kept. With the
        // spans above, xLen becomes 40 and yLen becomes 10.
        xLen = (int) Math.abs(xLen * 0.2);
        yLen = (int) Math.abs(yLen * 0.2);
        Logger3.INSTANCE.i("LaunchAnim", " ,DURATION: " + duration + " ,xLen : " + xLen + " , yLen : " + yLen);
        // The seven keyframes (30, 75, 100, 60, 20, 10, 0) are spaced evenly over the duration.
        // The final 0 makes sure the stop check below fires.
        animator = ValueAnimator.ofFloat(0.3f * range, 0.75f * range, 1 * range, 0.6f * range, 0.2f * range, 0.1f * range,  0f);

        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            int lastX = 0, lastY = 0;
            long lastTime;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                if (touchSideTimes > 0) {
                    // With touchSideTimes 2 and value 80 above minLen, the value becomes 80 - 16 =
                    // 64. At or below minLen, a pending slowDown switches slowOffset to 5 once.
                    if (value > minLen) {
                        value = (float) (value - (value * touchSideTimes * 0.1));
                    } else if (slowDown) {
                        slowOffset = 5;
                        slowDown = false;
                    }
                }

                // With xLen 40, value 75 and slowOffset 0, xOff is 40 * 75 / 100 = 30 px.
                int xOff = (int) ((xLen * (slowOffset + value)) / range);
                int yOff = (int) ((yLen * (slowOffset + value)) / range);

                // throttle window moves to at most one every 8 ms, and only when the offset changed
                if ((System.currentTimeMillis() - lastTime) >= 8 && (xOff != lastX || yOff != lastY)) {
                    lastX = xOff;
                    lastY = yOff;
                    lastTime = System.currentTimeMillis();

                    moveWindow(xOff, yOff);
                }

                // Cancelling also triggers the onAnimationEnd listener below, and finishMove then
                // refreshes the layouts.
                if (value < 0.10) {
                    animator.cancel();
                    animator = null;
                    finishMove();
                }

            }

        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (pendantView != null) {
                    pendantView.setLongClickFinish();
                }
            }
        });
        animator.setDuration(duration);
        animator.start();

    }

    public void pauseAnimation(){
        if (animator != null) {
            animator.pause();
        }
    }

    public void resumeAnimation(){
        if (animator != null){
            animator.resume();
        }
    }

    public void setEndPos(int[] endPos) {
        this.endPos = endPos;
    }

    public void setMoveToLeft(boolean moveToLeft) {
        this.moveToLeft = moveToLeft;
    }

    public void setMoveToUp(boolean moveToUp) {
        this.moveToUp = moveToUp;
    }

    /**
     * Takes effect only on later update frames of the running fling. startPopUp resets it.
     */
    public void slowDown() {
        slowDown = true;
        touchSideTimes += 1;

        Logger3.INSTANCE.i("LaunchAnim", "setSlowDown  touchSideTimes: " + touchSideTimes + " ,xLen: " + xLen + " ,yLen: " + yLen);
    }

    public void setStartPos(int[] startPos) {
        this.startPos = startPos;
    }
}
