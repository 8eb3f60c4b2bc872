package com.misadex.ipspace.pd.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.misadex.ipspace.pd.R;
import com.misadex.ipspace.pd.view.helper.PromptDialogHelper;

import java.io.File;

import listener.BubbleMenuListener;

/**
 * The pendant's prompt / tips dialog (box types 2, 3, 5): a message with buttons, shown next to the
 * pendant. Its PromptDialogHelper wires the buttons and closes it.
 */
public class PromptDialogView extends OverlayDialogView {
    public PromptDialogHelper helper;
    private String resourcePath;
    private int safeAreaLeft;
    private int safeAreaBottom;
    private String buttonLink;

    private PromptDialogView(Context context) {
        super(context);
    }

    /**
     * Shows the dialog with this message; a background image named boxBg in the resource path is
     * used when it exists.
     */
    public void show(boolean animate, int mode, String boxBg, String txt, String btnDP) {
        buttonLink = btnDP;
        TextView message = content.findViewById(R.id.message);
        if (message != null && txt != null) {
            message.setText(Html.fromHtml(txt, Html.FROM_HTML_MODE_LEGACY));
        }
        if (!TextUtils.isEmpty(boxBg) && resourcePath != null) {
            File bg = new File(resourcePath, boxBg + ".png");
            if (bg.exists()) {
                content.setBackground(Drawable.createFromPath(bg.getAbsolutePath()));
            }
        }
        showContent(mode);
        if (safeAreaLeft > 0 || safeAreaBottom > 0) {
            rootLayout.setPadding(safeAreaLeft, 0, 0, safeAreaBottom);
        }
        if (animate) {
            animateVisibility(true, true);
        }
    }

    /** The deep link of the dialog's button. */
    public String getButtonLink() {
        return buttonLink;
    }

    public static class Builder {
        private final PromptDialogView dialog;

        public Builder(Context context, boolean systemOverlay) {
            dialog = new PromptDialogView(context);
        }

        public Builder setContentView(View content, int width, int height) {
            dialog.content = content;
            dialog.contentWidth = width;
            dialog.contentHeight = height;
            return this;
        }

        public Builder setResourcePath(String resourcePath) {
            dialog.resourcePath = resourcePath;
            return this;
        }

        public Builder setStartAngle(int startAngle) {
            dialog.setStartAngle(startAngle);
            return this;
        }

        public Builder setEndAngle(int endAngle) {
            dialog.endAngle = endAngle;
            return this;
        }

        public Builder setRadius(int radius) {
            dialog.radius = radius;
            return this;
        }

        public Builder setSafeArea(int left, int bottom) {
            dialog.safeAreaLeft = left;
            dialog.safeAreaBottom = bottom;
            return this;
        }

        public Builder setMenuListener(BubbleMenuListener listener) {
            dialog.menuListener = listener;
            return this;
        }

        public Builder attachTo(FloatingOverlayLayout anchor) {
            dialog.anchor = anchor;
            return this;
        }

        public PromptDialogView build() {
            return dialog;
        }
    }
}
