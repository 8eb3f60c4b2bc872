package com.misadex.ipspace.pd.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.misadex.ipspace.pd.R;
import com.misadex.ipspace.pd.view.helper.SubMenuAnimator;
import com.misadex.ipspace.pd.view.pojo.BoxBean;
import com.misadex.ipspace.pd.view.pojo.UniversalItem;

import listener.BubbleActionListener;
import listener.DialogActionListener;
import logging.Logger3;

/**
 * The pendant's universal dialog (box type 6): the box's text and up to two buttons (btnTxt1,
 * btnTxt2), each an item that the SubMenuAnimator flies out when the dialog opens. A button, or
 * the box's showTime running out, closes it and tells the dialog listener (and through it the
 * script's callback) the box's showId and how long it was shown.
 */
public class UniversalDialogView extends OverlayDialogView {
    private final SubMenuAnimator animator;
    private final DialogActionListener dialogActionListener;
    private BubbleActionListener closeBoxListener;
    private BoxBean boxBean;
    private long shownAt;

    public UniversalDialogView(Context context, FloatingOverlayLayout anchor, boolean systemOverlay,
                               SubMenuAnimator animator, DialogActionListener dialogActionListener) {
        super(context);
        this.anchor = anchor;
        this.animator = animator;
        this.dialogActionListener = dialogActionListener;
        animator.menu = this;
    }

    public BubbleActionListener getCloseBoxListener() {
        return closeBoxListener;
    }

    /** Builds the dialog from the box JSON; the listener hears it close. */
    public void show(String boxJson, BubbleActionListener listener) {
        closeBoxListener = listener;
        boxBean = new Gson().fromJson(boxJson, BoxBean.class);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.sub_action_button_content_margin);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundResource(R.drawable.pd_bubble_bg);
        layout.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(context);
        text.setTextColor(context.getColor(R.color.pd_bubble_text));
        text.setText(Html.fromHtml(boxBean.txt == null ? "" : boxBean.txt, Html.FROM_HTML_MODE_LEGACY));
        layout.addView(text);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        layout.addView(buttons);
        for (String label : new String[]{boxBean.btnTxt1, boxBean.btnTxt2}) {
            if (TextUtils.isEmpty(label)) {
                continue;
            }
            TextView button = new TextView(context);
            button.setText(label);
            button.setTextColor(Color.BLACK);
            button.setBackgroundResource(R.drawable.pd_button_bg);
            button.setPadding(padding, padding / 2, padding, padding / 2);
            button.setOnClickListener(v -> closeBubble(true, true, boxBean.showId, System.currentTimeMillis() - shownAt));
            buttons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        content = layout;
        contentWidth = context.getResources().getDimensionPixelSize(R.dimen.action_menu_radius) * 2;
        layout.measure(View.MeasureSpec.makeMeasureSpec(contentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        contentHeight = Math.max(layout.getMeasuredHeight(), padding * 4);
    }

    /** Shows the dialog beside the pendant; with animate its items fly out. */
    public void open(boolean animate) {
        showContent(direction);
        items.clear();
        items.add(new UniversalItem(content, 0, 0));
        shownAt = System.currentTimeMillis();
        if (animate) {
            animator.expand();
        }
        if (boxBean != null && boxBean.showTime > 0) {
            handler.postDelayed(() -> closeBubble(true, true, boxBean.showId, boxBean.showTime * 1000L),
                    boxBean.showTime * 1000L);
        }
    }

    public boolean isShowing2() {
        return isShowing();
    }

    /**
     * Closes the dialog; with notify the dialog listener gets showId and duration (ms), and it
     * hears the dismissal in any case.
     */
    public void closeBubble(boolean animate, boolean notify, int showId, long duration) {
        if (!isShowing()) {
            return;
        }
        Logger3.INSTANCE.i("UniversalDialogView", "closeBubble showId=" + showId + " notify=" + notify);
        dismiss(animate);
        if (notify) {
            dialogActionListener.onAction(this, showId, duration);
        }
        dialogActionListener.onDismiss(this);
    }
}
