/*
 * Concrete adapter that fits by height, starts the default animation (or the first loaded one) on
 * track 0, and chains further animations through one state listener. When an entry completes, a
 * pending one-shot end callback takes the event. Otherwise playback moves to the next queued name,
 * keeps a looping entry running, replays the run animation, or falls back to the default or first
 * animation looping. The end event triggers the completion callback for the named run animation.
 * Render errors go to errorHandler when it is set, and are logged otherwise.
 */
package com.misadex.ipspace.pd.view.wsspine;

import android.text.TextUtils;
import android.util.Size;

import com.esotericsoftware.spine.AnimationState;
import com.misadex.ipspace.pd.view.pojo.SpineResFilePath;

import listener.AnimationCallback;
import listener.AnimationInitListener;
import listener.SpineEventCallback;
import androidx.core.util.Consumer;
import logging.Logger2;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SpineApplicationAdapter extends AbsSpineAppAdapter {

    /**
     * When empty, init and the fallback in loadNextAnimation use the first loaded animation name.
     */
    String defaultAnimation;
    /**
     * While set, each completion of a non-looping entry with an empty queue plays this name again
     * without looping, so it repeats.
     */
    private String runAnimationName;
    private AnimationCallback endCallback;
    private SpineEventCallback completeListener;
    private AnimationInitListener initListener;
    public Consumer<Throwable> errorHandler;

    public SpineApplicationAdapter(List<SpineResFilePath> list, Size screenSize, Size designSize, String defaultAnimation) {
        super(list, screenSize, designSize, E_SpineFitMode.FIT_HEIGHT);
        this.defaultAnimation = defaultAnimation;
    }

    int spareIndexA = 0, spareIndexB = 0;
    /**
     * Names are consumed one per completion and played without looping on defaultData's state, not
     * on currentData's.
     */
    ConcurrentLinkedQueue<String> nextAnimQueue = new ConcurrentLinkedQueue<>();

    /**
     * Priority order: a queued name, then a looping entry (left running), then runAnimationName,
     * then defaultAnimation looping, then the first loaded name looping. complete removes the
     * listener before calling this, so every branch that continues the chain attaches it again.
     */
    private void loadNextAnimation(AnimationState.TrackEntry entry) {
        final String nextAnimName = nextAnimQueue.poll();
        if (nextAnimName != null) {
            Logger2.debug("SpineApplicationAdapter", "loadNextAnimation: nextAnimName = " + nextAnimName);
            if (defaultData.animationState != null) {
                defaultData.animationState.setAnimation(0, nextAnimName, false);
                // Attaches the listener to currentData's state, which is the same state only when
                // current and default are the same data.
                addListener(animListener);
            } else {
                Logger2.errorReporter.reportMessage("loadNextAnimation: animationState is null", null);
            }
            return;
        }
        // 最后一个动画就循环播放
        if (entry.getLoop()) {
            addListener(animListener);
            return;
        }
        Logger2.debug("SpineApplicationAdapter", "loadNextAnimation: runAnimationName=" + runAnimationName + ",defaultAnimation=" + defaultAnimation);
        if (!TextUtils.isEmpty(runAnimationName)) {
            // playOnTrack attaches the listener again through registerListener.
            playOnTrack(0, runAnimationName, false);
        } else if(!TextUtils.isEmpty(defaultAnimation)) {
            // 指定播放默认动画
            playOnTrack(0, defaultAnimation, true);
        } else {
            // 否则，默认播放第一个动画
            if (animationNames != null && !animationNames.isEmpty()) {
                Logger2.debug("SpineApplicationAdapter", "loadNextAnimation  firstAnim: " + animationNames.get(0));
                playOnTrack(0, animationNames.get(0), true);
            } else {
                Logger2.errorReporter.reportMessage("loadNextAnimation no anim found.", null);
            }
        }


    }
    public boolean haveNonCompleteCallback() {
        Logger2.debug("SpineApplicationAdapter", "haveNonCompleteCallback: " + (endCallback != null));
        return endCallback != null;
    }

    public void setEndCallback(AnimationCallback endCallback) {
        this.endCallback = endCallback;
    }
    /**
     * The callback fires on the end event of an entry whose animation name equals runAnimName.
     */
    public void setAnimationListenerCb(SpineEventCallback completeCallback, String runAnimName) {
        Logger2.debug("SpineApplicationAdapter", "setAnimationListenerCb: runAnimName = " + runAnimName);
        this.completeListener = completeCallback;
        this.runAnimationName = runAnimName;
    }


    @Override
    public void dispose() {
        // After this, queued names and all callbacks are gone, so later listener events do nothing
        // for them.
        super.dispose();
        nextAnimQueue.clear();
        endCallback = null;
        completeListener=null;
        initListener = null;
    }

    @Override
    protected void init() {
        try {
            // Returns early when no names were loaded; nothing plays and render reports missing
            // data.
            if (animationNames == null || animationNames.size() == 0) {
                Logger2.error("SpineApplicationAdapter", "init() animationsNameList == null || animationsNameList.size() == 0 ");
                return;
            }
            Logger2.debug("SpineApplicationAdapter", "init() called: defaultAnimation=" + defaultAnimation + " ,size : " + animationNames.size());
            String animation = TextUtils.isEmpty(defaultAnimation) ? animationNames.get(0) : defaultAnimation;
            // Plays without looping, so its completion leads into loadNextAnimation. The last skin
            // is then applied, and rotation 1 mirrors the skeleton.
            playOnTrack(0, animation, false);
            applyLastSkin();
            setRotation(1);
        } catch (Exception e) {
            Logger2.error("SpineApplicationAdapter", "init: ", e);
        }
    }

    @Override
    protected void onRenderError(Throwable e) {
        // Runs on the render thread for each failing frame, including every frame without data.
        if (errorHandler != null) {
            errorHandler.accept(e);
        } else {
            Logger2.warn("SpineApplicationAdapter", "onRenderError: error not handled.", e);
        }
    }

    @Override
    protected void registerListener() {
        Logger2.info("SpineApplicationAdapter", "setAnimationListener addListener");
        // playOnTrack calls this before every setAnimation, so the listener is added once per
        // playback.
        addListener(animListener);
    }

    private AnimationState.AnimationStateListener animListener = new AnimationState.AnimationStateAdapter() {
        @Override
        public void end(AnimationState.TrackEntry entry) {
            Logger2.info("SpineApplicationAdapter", "setAnimationListener runAnimationName " + runAnimationName + " :end:" + entry.getAnimation().getName());
            // 指定播放动画结束回调
            if (completeListener != null && !TextUtils.isEmpty(runAnimationName) && runAnimationName.equals(entry.getAnimation().getName())) {
                Logger2.info("SpineApplicationAdapter", "setAnimationListener 指定播放动画结束 ");
                completeListener.onEvent();
            }
            if (initListener != null) {
                Logger2.info("SpineApplicationAdapter", "setAnimationListener animationInitListener.finishCallBack");
                initListener.onFinished();
                // Cleared after the first end event, so it runs at most once.
                initListener = null;
            }
        }
        @Override
        public void complete(AnimationState.TrackEntry entry) {
            try {
                // 这里外部可能给他设置一个结束Cb，需要结束成功之后再执行一个回调
                if (endCallback == null) {
                    removeListener(this);

                    loadNextAnimation(entry);
                } else {
                    Logger2.info("SpineApplicationAdapter", "complete  animationEndCBack.endCallBack()");
                    endCallback.onComplete(entry.getAnimation().getName());
                    endCallback = null;
                }
            } catch (Exception e) {
                Logger2.error("SpineApplicationAdapter", "complete: ", e);
            }
        }

        @Override
        public void start(AnimationState.TrackEntry entry) {
            Logger2.info("SpineApplicationAdapter", " setAnimationListener start:" + entry.getAnimation().getName());
        }

    };
}
