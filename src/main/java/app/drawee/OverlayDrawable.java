/*
 * Wraps a drawable through ForwardingDrawable and paints an optional overlay over it at the same
 * bounds, reporting draws and visibility changes to a VisibilityCallback listener.
 */
package app.drawee;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.VisibleForTesting;

import drawable.DrawableParent;
import drawable.ForwardingDrawable;
import drawable.VisibilityCallback;

public class OverlayDrawable extends ForwardingDrawable implements DrawableParent {
    private VisibilityCallback listener;
    @VisibleForTesting
    Drawable overlay = null;

    /**
     * Both intrinsic height and width return -1, meaning no intrinsic size, whatever the wrapped
     * drawable reports.
     */
    @Override
    public int getIntrinsicHeight() {
        return -1;
    }

    @Override
    public int getIntrinsicWidth() {
        return -1;
    }

    public OverlayDrawable(Drawable drawable) {
        super(drawable);
    }

    @Override
    @SuppressLint({"WrongCall"})
    public void draw(Canvas canvas) {
        // An invisible drawable draws nothing and does not call onDraw.
        if (!isVisible()) {
            return;
        }
        VisibilityCallback visibilityCallback = this.listener;
        if (visibilityCallback != null) {
            visibilityCallback.onDraw();
        }
        super.draw(canvas);
        // The overlay is drawn after the wrapped drawable so it lies on top, and its bounds are
        // reset to this drawable's bounds on every draw.
        Drawable drawable = this.overlay;
        if (drawable != null) {
            drawable.setBounds(getBounds());
            this.overlay.draw(canvas);
        }
    }

    @Override
    public void setListener(VisibilityCallback visibilityCallback) {
        this.listener = visibilityCallback;
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        VisibilityCallback visibilityCallback = this.listener;
        if (visibilityCallback != null) {
            visibilityCallback.onVisibilityChange(visible);
        }
        return super.setVisible(visible, restart);
    }

    public void setOverlay(Drawable drawable) {
        this.overlay = drawable;
        invalidateSelf();
    }
}
