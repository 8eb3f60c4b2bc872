/*
 * A clickable FrameLayout that wraps one content view on a background, built directly or through
 * Builder. Builder fixes the outer size with top-left gravity; the constructor applies that size
 * and the background, then adds the content through setBuildView. When no inner params are given,
 * setBuildView falls back to centred wrap-content params with a margin.
 */
package com.misadex.ipspace.pd.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.misadex.ipspace.pd.R;

import listener.ActionButtonBuilder;

public class SubActionButton extends FrameLayout {

    private View buildView;

    public ActionButtonBuilder firstButton;
    public ActionButtonBuilder secondButton;

    public SubActionButton(Context context, FrameLayout.LayoutParams params, int gravity, Drawable background, View innerView, FrameLayout.LayoutParams innerParams) {
        super(context);
        setLayoutParams(params);
        // A null background leaves the button with none.
        setBackgroundResource(background);

        if (innerView!=null) {
            setBuildView(innerView,innerParams);
        }
        setClickable(true);
        // Children may draw outside this view's bounds.
        setClipChildren(false);
    }

    private void setBackgroundResource(Drawable background) {
        setBackground(background);
    }


    public void setBuildView(View contentView, FrameLayout.LayoutParams params) {
        // Default inner params are WRAP_CONTENT in both directions and centred, with the
        // sub_action_button_content_margin dimension on all four sides.
        if (params==null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            int margin = this.getResources().getDimensionPixelSize(R.dimen.sub_action_button_content_margin);
            params.setMargins(margin,margin,margin,margin);
        }
        buildView = contentView;
        // A non-clickable child does not consume taps, so they reach this clickable button.
        buildView.setClickable(false);
        // Each call adds another child, and buildView remembers only the latest one.
        addView(contentView,params);
    }

    public View getBuildView(){
        return buildView;
    }

    public void setContentView(View iv) {
        setBuildView(iv,null);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static class Builder {
        private FrameLayout.LayoutParams layoutParams;
        private Context context;
        private FrameLayout.LayoutParams contentParams;
        private View view;
        private int gravity;
        private Drawable background;



        public Builder(Context context, int w, int h) {
            this.context = context;
            // Width and height are used as given for the outer params.
            setLayoutParams(new FrameLayout.LayoutParams(w,h, Gravity.TOP|Gravity.LEFT));
            setGravity(0);
        }

        public Builder(Context context) {
            this.context = context;
            // Makes a square button whose side is the sub_action_button_size_2 dimension in
            // pixels.
            int size = this.context.getResources().getDimensionPixelSize(R.dimen.sub_action_button_size_2);
            setLayoutParams(new FrameLayout.LayoutParams(size,size, Gravity.TOP|Gravity.LEFT));
            setGravity(0);
        }

        /**
         * The builder has no setters for background or contentParams, so both are null here: the
         * button gets no background, and any view that was set gets setBuildView's default params.
         */
        public SubActionButton build(){
            return new SubActionButton(context,layoutParams,gravity,background,view,contentParams);
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setLayoutParams(FrameLayout.LayoutParams params) {
            this.layoutParams = params;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

    }

}
