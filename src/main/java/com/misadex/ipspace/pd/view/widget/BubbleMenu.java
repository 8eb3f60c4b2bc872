package com.misadex.ipspace.pd.view.widget;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.misadex.ipspace.pd.R;
import com.misadex.ipspace.pd.view.pojo.TextBubble;

import listener.BubbleMenuListener;

/**
 * The pendant's text bubble (box type 1): the message in the bubble layout's dialog_tv1, shown next
 * to the pendant and closed by itself after the bubble's duration.
 */
public class BubbleMenu extends OverlayDialogView {

    private BubbleMenu(Context context) {
        super(context);
    }

    public boolean isOpen() {
        return isShowing();
    }

    /** Shows the bubble with this text (or moves it for the docking state when it already shows). */
    public void show(boolean animate, TextBubble textBubble, int dockingState) {
        updateBubble(textBubble, dockingState);
        if (animate) {
            animateVisibility(true, true);
        }
    }

    /** Puts new text into the bubble and restarts its close timer. */
    public void updateBubble(TextBubble textBubble, int dockingState) {
        TextView textView = content.findViewById(R.id.dialog_tv1);
        if (textView != null) {
            textView.setText(Html.fromHtml(textBubble.msg == null ? "" : textBubble.msg, Html.FROM_HTML_MODE_LEGACY));
        }
        showContent(dockingState);
        long duration = textBubble.duration > 0 ? textBubble.duration : TextBubble.DEFAULT_BUBBLE_DURATION;
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> dismiss(true), duration);
    }

    public static class Builder {
        private final BubbleMenu menu;

        public Builder(Context context, boolean systemOverlay) {
            menu = new BubbleMenu(context);
        }

        public Builder setTag(String tag) {
            menu.tag = tag;
            return this;
        }

        public Builder setContent(View content, int width, int height) {
            menu.content = content;
            menu.contentWidth = width;
            menu.contentHeight = height;
            return this;
        }

        public Builder setStartAngle(int startAngle) {
            menu.setStartAngle(startAngle);
            return this;
        }

        public Builder setSweepAngle(int sweepAngle) {
            menu.setSweepAngle(sweepAngle);
            return this;
        }

        public Builder setRadius(int radius) {
            menu.radius = radius;
            return this;
        }

        public Builder setListener(BubbleMenuListener listener) {
            menu.menuListener = listener;
            return this;
        }

        public Builder attachTo(FloatingOverlayLayout anchor) {
            menu.anchor = anchor;
            return this;
        }

        public Builder setOffset(int offsetX, int offsetY) {
            menu.offsetX = offsetX;
            menu.offsetY = offsetY;
            return this;
        }

        public BubbleMenu build() {
            return menu;
        }
    }
}
