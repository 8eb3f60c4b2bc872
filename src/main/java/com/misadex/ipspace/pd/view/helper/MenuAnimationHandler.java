package com.misadex.ipspace.pd.view.helper;

import android.animation.Animator;
import android.graphics.Point;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.misadex.ipspace.pd.view.pojo.ItemBase;
import com.misadex.ipspace.pd.view.widget.BaseDialogView;

import java.util.Objects;

/**
 * Base class for animation classes that animate the opening and closing of the menu.
 */
public abstract class MenuAnimationHandler {
    protected BaseDialogView menu;

    /**
     * Open the menu, animating its items from some point on the screen.
     *
     * @param origin the point on the screen from which the menu items should radiate.
     * @param mode   1 to start the item translation relative to the origin, otherwise from zero
     */
    public void animateOpen(Point origin, int mode) {
        // Subclasses call super first, so an unset menu fails fast with this message.
        Objects.requireNonNull(menu, "MenuAnimationHandler cannot animate without a valid FloatingActionMenu.");
    }

    /**
     * Close the menu, collapsing its items inward toward some point on the screen.
     *
     * @param origin the point on the screen to which the menu items should collapse.
     */
    public void animateClose(Point origin) {
        Objects.requireNonNull(menu, "MenuAnimationHandler cannot animate without a valid FloatingActionMenu.");
    }

    /**
     * Resets a menu item to its default translation, scale and alpha, then sets its margins:
     * mode 0 places it at its own position, mode 1 at the menu's center and attaches it to the menu.
     *
     * @param item the item to place.
     */
    protected void placeItem(ItemBase item, int mode) {
        // Both modes cast to FrameLayout.LayoutParams; any other mode value only resets the
        // transforms.
        ViewGroup.LayoutParams rlLayoutParams = item.view.getLayoutParams();

        item.view.setTranslationX(0.0f);
        item.view.setTranslationY(0.0f);
        item.view.setScaleX(1.0f);
        item.view.setScaleY(1.0f);
        item.view.setAlpha(1.0f);
        if (mode == 0) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rlLayoutParams;
            // While the menu is showing, screen coordinates become window-relative margins. For
            // example, item.x 300 with window x 100 gives a left margin of 200.
            if (menu.isShowing()) {
                WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) menu.getRootLayout().getLayoutParams();
                layoutParams.setMargins(item.x - windowParams.x, item.y - windowParams.y, 0, 0);
            } else {
                layoutParams.setMargins(item.x, item.y, 0, 0);
            }

            item.view.setLayoutParams(layoutParams);
        } else if (mode == 1) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rlLayoutParams;
            Point center = menu.getViewCenter();
            if (menu.isShowing()) {
                WindowManager.LayoutParams windowParams = (WindowManager.LayoutParams) menu.getRootLayout().getLayoutParams();
                if (windowParams != null) {
                    // Centers the item on the menu center: center.x 200, window x 50 and width 40
                    // give a left margin of 200 − 50 − 20 = 130.
                    layoutParams.setMargins(center.x - windowParams.x - item.width / 2, center.y - windowParams.y - item.height / 2, 0, 0);
                } else {
                    // Without window params, the window offset is taken as 0.
                    layoutParams.setMargins(center.x - 0 - item.width / 2, center.y - 0 - item.height / 2, 0, 0);
                }

            } else {
                layoutParams.setMargins(center.x - item.width / 2, center.y - item.height / 2, 0, 0);
            }

            item.view.setLayoutParams(layoutParams);
            menu.attachView(item.view);

            // A showing menu whose root layout has no children is dismissed.
            if (menu.isShowing() && menu.getRootLayout().getChildCount() == 0) {
                menu.dismiss();
            }
        }
    }

    /**
     * Return whether the menu is currently performing an open or closed animation.
     */
    public abstract boolean isAnimating();

    /**
     * Set whether the menu is currently performing an open or closed animation.
     */
    protected abstract void setAnimating(boolean isAnimating);

    /**
     * Set the menu whose opening and closing will be animated by this instance.
     *
     * @param menu the menu that will be animated by this.
     */
    public void setMenu(BaseDialogView menu) {
        // Must be set before animateOpen or animateClose, which throw on a null menu.
        this.menu = menu;
    }

    /**
     * An AnimatorListener instance that simply ensures that the containing instance's
     * isAnimating property is set to true when the animation starts or repeats and set to false
     * when the animation ends or is cancelled.
     */
    public class AnimationStateListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationRepeat(Animator animation) {
            setAnimating(true);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            setAnimating(false);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            setAnimating(false);
        }

        @Override
        public void onAnimationStart(Animator animation) {
            setAnimating(true);
        }
    }
}
