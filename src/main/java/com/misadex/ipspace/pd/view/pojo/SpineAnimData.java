/*
 * Pairs a Spine AnimationState with its Skeleton so the two are passed around together; either may
 * be null, and both fields can be replaced after construction.
 */
package com.misadex.ipspace.pd.view.pojo;

import androidx.annotation.Nullable;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;

public class SpineAnimData {

    @Nullable
    public AnimationState animationState;

    @Nullable
    public Skeleton skeleton;

    public SpineAnimData(AnimationState animationState, Skeleton skeleton) {
        this.animationState = animationState;
        this.skeleton = skeleton;
    }
}
