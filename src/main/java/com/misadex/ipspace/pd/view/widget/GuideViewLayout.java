/*
 * Inflates a guide layout and loops two animations on it. The group view plays yidao_anim, then
 * hides while the finger image rotates, then reappears and plays again. startGroupAnimation and
 * startRotateAnimation restart each other from their onAnimationEnd callbacks, so the cycle
 * repeats with no end state.
 */
package com.misadex.ipspace.pd.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.misadex.ipspace.pd.R;

import logging.Logger3;

public class GuideViewLayout extends FrameLayout {

    public final String TAG = "GuideViewLayout";
    Context context;
    FrameLayout groupLayout;
    ImageView fingerImage;
    LayoutInflater inflater;
    private View layoutView;

    public GuideViewLayout(@NonNull Context context) {
       this(context,null);
    }

    public GuideViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context =context;
        inflater =LayoutInflater.from(context);
        // Inflating with a null root drops the XML root's layout params, so addView supplies
        // FrameLayout defaults.
        layoutView = inflater.inflate(R.layout.yin_dao_layout,null);
        addView(layoutView);
        // initViews must run after addView, because findViewById only searches children already in
        // this layout.
        initViews();
    }


    private void startRotateAnimation(){
        // Rotates from 15 to 0 degrees over 1000 ms about a pivot at 80% of the finger image's
        // width and height.
        RotateAnimation animation = new RotateAnimation(15,0, Animation.RELATIVE_TO_SELF,0.8f,Animation.RELATIVE_TO_SELF,0.8f);
        animation.setDuration(1000);
        fingerImage.startAnimation(animation);

        // Setting the listener after startAnimation still works, because the animation only begins
        // on the next drawn frame.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The group is made visible again before its animation restarts, so the loop shows
                // it once more.
                groupLayout.setVisibility(VISIBLE);
                startGroupAnimation();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Logger3.INSTANCE.d(TAG,"onAnimationRepeat");

            }
        });
    }


    private void initViews(){
        fingerImage = findViewById(R.id.watch_record_ImageView_finger);
        groupLayout = findViewById(R.id.watch_record_ImageView_group);

       startGroupAnimation();
    }

    private void startGroupAnimation() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.yidao_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                groupLayout.setVisibility(INVISIBLE);
                startRotateAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Logger3.INSTANCE.d(TAG,"onAnimationRepeat");

            }
        });
        // Unlike startAnimation, setAnimation does not request a redraw, so the animation plays
        // when the group is next drawn.
        groupLayout.setAnimation(animation);
    }


}
