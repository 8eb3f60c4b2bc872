/*
 * Places a set of sub-item views evenly along a circular arc around an anchor view and shows them
 * in a separate overlay window. open stores the offset and type, then computes each item's screen
 * position on the arc. It then sizes and attaches a window that just fits those items. Last, it
 * either drops the items at their final places or adds them at the arc center and hands them to a
 * PendantAnimator to expand. close and collapse either ask the animator to collapse to that same
 * shifted center, or remove the item views, clear the list and detach the window. Both fire the
 * close listener once. The overlayAttached flag pairs window add and remove, and the Builder holds
 * the settings and defaults.
 */
package com.misadex.ipspace.pd.view.widget;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.misadex.ipspace.pd.R;
import com.misadex.ipspace.pd.controller.appswitch.AppSwitchHandler;
import com.misadex.ipspace.pd.model.MenuInfoReporter;
import com.misadex.ipspace.pd.view.helper.ItemFlyAnimator;
import com.misadex.ipspace.pd.view.helper.PendantAnimator;
import com.misadex.ipspace.pd.view.helper.ScaleUtil;
import com.wx.desktop.common.util.TestModelUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger2;

/**
 * Creates a SatelliteMenu around a main action view.
 */
public class SatelliteMenu {

    private static final String TAG = "SatelliteMenu";
    /**
     * Becomes its own window. Sub-item views are its children, placed by top/left margins measured
     * from the window's origin.
     */
    private FrameLayout overlayContainer;
    /**
     * The same list the Builder filled and getSubItems returns. The non-animated close paths clear
     * it, after which open finds no items.
     */
    private final List<SubItem> subItems;
    private PendantAnimator animationHandler;
    /**
     * Angles are in degrees as Path.addArc takes them: 0 points right, and the sweep runs
     * clockwise. The Builder's 180 to 270 covers the arc from left to top.
     */
    private int startAngle;
    private int endAngle;
    private int radius;
    private boolean opened;
    private View mainActionView;
    @Nullable
    private Consumer<SatelliteMenu> onOpenListener;
    @Nullable
    private Consumer<SatelliteMenu> onCloseListener;
    private boolean debugHighlight;
    private int barHeight;
    /**
     * An {x, y} shift added to the anchor center. open sets it, and it may be null, which means no
     * shift.
     */
    private int[] offset;
    private boolean animated;
    /**
     * The type last passed to open. close and collapse reuse it so that the collapse point gets
     * the same applyOffset shift as the expand point.
     */
    private int animationType;

    /**
     * Made true by attachOverlay and false by detachOverlay through getAndSet, so the window is
     * added and removed at most once each per cycle.
     */
    AtomicBoolean overlayAttached = new AtomicBoolean(false);

    /**
     * Data structure representing subactions
     */
    public static class SubItem {
        public View view;
        public int width;
        public int height;
        public int x;
        public int y;
        public float alpha;

        /**
         * x and y are screen coordinates of the item's top-left corner, filled in later by
         * layoutSubItems. alpha holds the view's alpha as it was at construction.
         */
        public SubItem(View view, int width, int height) {
            this.view = view;
            this.width = width;
            this.height = height;
            this.alpha = view.getAlpha();
            this.x = 0;
            this.y = 0;
        }
    }

    public SatelliteMenu(
            @NonNull View mainActionView,
            int startAngle,
            int endAngle,
            int radius,
            List<SubItem> subItems,
            PendantAnimator animationHandler,
            boolean animated,
            @Nullable Consumer<SatelliteMenu> onOpenListener,
            @Nullable Consumer<SatelliteMenu> onCloseListener,
            boolean debugHighlight, int barHeight) {
        this.mainActionView = mainActionView;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.radius = radius;
        this.subItems = subItems;

        this.animationHandler = animationHandler;
        this.animated = animated;
        this.opened = false;

        this.onOpenListener = onOpenListener;
        this.onCloseListener = onCloseListener;
        this.debugHighlight = debugHighlight;

        this.barHeight = barHeight;
        // Gives the animator a reference back to this menu, which it can use to reach the items
        // and the container.
        if (animationHandler != null) {
            animationHandler.setMenu(this);
        }
        Objects.requireNonNull(mainActionView, "mainActionView  on a null object reference");
        this.overlayContainer = new FrameLayout(mainActionView.getContext());
        if (debugHighlight) {
            this.overlayContainer.setBackgroundColor(Color.argb(125, 0, 0, 255));
        }

        // A tap on the empty overlay area collapses an open menu with animation and isMoving
        // false.
        this.overlayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opened) {
                    collapse(true, false);
                }
            }
        });

        if (subItems != null) {
            for (SubItem item : subItems) {
                // Only an exact 0 is rejected. Sizes come from each view's LayoutParams, so
                // negative constants such as WRAP_CONTENT get past this check.
                if (item.width == 0 || item.height == 0) {
                    throw new RuntimeException(
                            "Sub action views cannot be added without definite width and height.");
                }
            }
        }

    }

    /**
     * Initial setup and opening
     */

    private void addSubItem(int index, Point location, LayoutParams layoutParams) {
        // Adding a view that already has a parent would fail inside addView. For example, opening
        // again while the items from a previous open are still in the overlay hits this check
        // first.
        if (subItems.get(index).view.getParent() != null) {
            throw new RuntimeException(
                    "All of the sub action items have to be independent from a parent.");
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                subItems.get(index).width,
                subItems.get(index).height,
                Gravity.TOP | Gravity.LEFT);

        // Turns screen coordinates into overlay-local ones so that the item's center lands on
        // location. For example, location (500,800), overlay at (300,600) and a 100x100 item give
        // margins (150,150).
        params.setMargins(location.x - layoutParams.x - subItems.get(index).width / 2,
                location.y - layoutParams.y - subItems.get(index).height / 2,
                0, 0);
        addViewToOverlay(subItems.get(index).view, params);
    }

    private void addViewToOverlay(View view, ViewGroup.LayoutParams params) {
        overlayContainer.addView(view, params);
    }

    private Point layoutSubItems(int type) {
        // applyOffset changes this Point in place and returns the same object.
        Point location = this.getActionViewCenter();
        Point adjustedLocation = applyOffset(type, location);
        RectF oval = new RectF(adjustedLocation.x - radius, adjustedLocation.y - radius,
                adjustedLocation.x + radius, adjustedLocation.y + radius);
        Path path = new Path();
        path.addArc(oval, startAngle, endAngle - startAngle);
        PathMeasure pathMeasure = new PathMeasure(path, false);

        // On an open arc with more than one item, both ends get an item, so n items need n-1 gaps.
        // A full circle uses n gaps so that the last item does not land on the first. For example,
        // 4 items on 180 to 270 gives 3 gaps, at 180, 210, 240 and 270 degrees.
        int divisions = Math.abs(endAngle - startAngle) < 360 && subItems.size() > 1
                ? subItems.size() - 1 : subItems.size();

        for (int i = 0; i < subItems.size(); i++) {
            float[] coords = {0f, 0f};
            // getPosTan returns the point at that distance along the arc. Half the item size is
            // then subtracted so that x and y are the top-left corner.
            pathMeasure.getPosTan(pathMeasure.getLength() * i / divisions, coords, null);
            subItems.get(i).x = (int) coords[0] - subItems.get(i).width / 2;
            subItems.get(i).y = (int) coords[1] - subItems.get(i).height / 2;
        }
        // The shifted center, which open uses as the animation origin and the start point for
        // addSubItem.
        return adjustedLocation;
    }

    /**
     * Window manager layout
     */

    private LayoutParams computeOverlayParams() {
        // The window is the bounding box of all item rectangles. The starting values 9999 and 0
        // are replaced by the first item. For example, two 80-wide items at x 100 and 250 give x
        // 100 and width 330 - 100 = 230.
        LayoutParams params = getDefaultWindowParams();
        int minX = 9999;
        int maxX = 0;
        int minY = 9999;
        int maxY = 0;

        for (int i = 0; i < subItems.size(); i++) {
            int itemX = subItems.get(i).x;
            int itemY = subItems.get(i).y;
            if (itemX < minX) {
                minX = itemX;
            }
            if (itemY < minY) {
                minY = itemY;
            }
            if (itemX + subItems.get(i).width > maxX) {
                maxX = itemX + subItems.get(i).width;
            }
            if (itemY + subItems.get(i).height > maxY) {
                maxY = itemY + subItems.get(i).height;
            }
        }

        params.width = maxX - minX;
        params.height = maxY - minY;
        params.x = minX;
        params.y = minY;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    private Point getActionViewLocation() {
        int[] location = new int[2];
        mainActionView.getLocationOnScreen(location);
        // Moves the on-screen y up by the status bar height minus half of barHeight. For example,
        // a status bar of 72 and barHeight 40 moves y up by 52.
        location[1] -= ( getStatusBarHeight() - barHeight / 2);
        return new Point(location[0], location[1]);
    }

    /**
     * Uses TYPE_APPLICATION_OVERLAY on Android O and later, and TYPE_PHONE before that. The flags
     * let the window extend past the screen, never take focus, and pass touches outside it to the
     * windows behind. When AppSwitchHandler.isOnPictorial() is true, the window may also show over
     * the lock screen.
     */
    public static LayoutParams getDefaultWindowParams() {
        int displayFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_PHONE;
        LayoutParams windowParams = new LayoutParams(WRAP_CONTENT, WRAP_CONTENT, displayFlag,
                LayoutParams.FLAG_LAYOUT_NO_LIMITS
                        | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | LayoutParams.FLAG_NOT_FOCUSABLE
                        | LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        if (AppSwitchHandler.isOnPictorial()) {
            Logger2.Companion.i(TAG, "getDefaultSystemWindowParams add FLAG_SHOW_WHEN_LOCKED ");
            windowParams.flags = windowParams.flags | LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        }
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        return windowParams;
    }
    /**
     * Shifts the point by fixed amounts, scaled through ScaleUtil.scaleWidth, for each type. Types
     * 1 and 11 move it left by 200 or 100, types 2, 21 and 22 move it right, types 3, 31 and 10
     * move it down, and types 4 and 41 move it up. Vertical shifts are also scaled by width, and
     * any other type leaves the point as it is. A null point returns null.
     */
    private Point applyOffset(int type, Point location) {
        if (location == null) return null;
        if (type == 1) {
            location.x -= ScaleUtil.scaleWidth(mainActionView.getContext(), 200);
        } else if (type == 11) {
            location.x -= ScaleUtil.scaleWidth(mainActionView.getContext(), 100);
        } else if (type == 2) {
            location.x += ScaleUtil.scaleWidth(mainActionView.getContext(), 200);
        } else if (type == 21 || type == 22) {
            location.x += ScaleUtil.scaleWidth(mainActionView.getContext(), 100);
        } else if (type == 3) {
            location.y += ScaleUtil.scaleWidth(mainActionView.getContext(), 200);
        } else if (type == 31) {
            location.y += ScaleUtil.scaleWidth(mainActionView.getContext(), 50);
        } else if (type == 4) {
            location.y -= ScaleUtil.scaleWidth(mainActionView.getContext(), 200);
        } else if (type == 41) {
            location.y -= ScaleUtil.scaleWidth(mainActionView.getContext(), 50);
        } else if (type == 10) {
            location.y += ScaleUtil.scaleWidth(mainActionView.getContext(), 50);
        }
        return location;
    }


    /**
     * Sizes the window from the current item positions, so layoutSubItems must run first. When the
     * window is already attached, only updateViewLayout has an effect, which moves and resizes it
     * for the new layout.
     */
    public void attachOverlay() {
        try {
            LayoutParams layoutParams = computeOverlayParams();
            overlayContainer.setLayoutParams(layoutParams);
            if (overlayContainer != null && overlayContainer.getParent() == null &&
                    overlayAttached != null && !overlayAttached.getAndSet(true)) {
                getWindowManager().addView(overlayContainer, layoutParams);
            }
            getWindowManager().updateViewLayout(overlayContainer, overlayContainer.getLayoutParams());
        } catch (SecurityException e) {
            throw new SecurityException("No Permission: SYSTEM_ALERT_WINDOW");
        }


    }

    /**
     * With animation, removing the items is left to the animator. Without it, items are removed
     * and the window detached only when the list is non-empty. The close listener is cleared after
     * its first call, so it fires at most once per menu object.
     */
    public void close(boolean animate) {
        if (animate && animationHandler != null) {
            Logger2.Companion.i(TAG, "close with animate. " + animationHandler.isAnimating());
            animationHandler.isAnimating();
            Point p = getActionViewCenter();

            Point adjustedLocation = applyOffset(animationType, p);

            animationHandler.collapseToPoint(adjustedLocation);
        } else {
            Logger2.Companion.i(TAG, "close directly");
            if (animationHandler != null && animationHandler.isAnimating()) {
                animationHandler.cancelAll();
            }
            if (overlayContainer != null && !subItems.isEmpty()) {
                for (SubItem item : subItems) {
                    removeSubItemView(item.view);
                }
                subItems.clear();
                detachOverlay();
            }
        }

        opened = false;
        if (onCloseListener != null) {
            onCloseListener.accept(this);
            onCloseListener = null;
        }
    }

    /**
     * Unlike close, it may refuse to run. Its non-animated path also calls detachOverlay even when
     * there are no items left.
     */
    public void collapse(boolean animate, boolean isMoving) {
        if (animate && animationHandler != null) {
            boolean onDesktop = AppSwitchHandler.isInWhiteListApp();
            Logger2.Companion.d(TAG, "close : " + animationHandler.isAnimating() + " : isAnimating" +
                    " | isMoving : " + isMoving + " , 在桌面： " + onDesktop);
            // Returning here leaves opened and the close listener unchanged, so the menu still
            // counts as open.
            if (animationHandler.isAnimating() && !isMoving && onDesktop) {
                Logger2.Companion.i(TAG, "不关闭菜单按钮");
                return;
            }
            Point p = getActionViewCenter();

            Point adjustedLocation = applyOffset(animationType, p);

            animationHandler.collapseToPoint(adjustedLocation);
        } else {
            Logger2.Companion.d(TAG, "SatelliteMenuanimationHandler != null " + (animationHandler != null) + " ,animated : " + animate);

            if (overlayContainer != null && !subItems.isEmpty()) {
                for (SubItem item : subItems) {
                    removeSubItemView(item.view);
                }
                subItems.clear();
            }
            detachOverlay();
        }

        opened = false;
        if (onCloseListener != null) {
            onCloseListener.accept(this);
            onCloseListener = null;
        }
    }


    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform status_bar_height dimension by name. If the lookup fails it
        // returns 0, and the height stays 0.
        int resourceId = mainActionView.getContext().getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = mainActionView.getContext().getResources()
                    .getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Window magic plumbing
     */


    public void detachOverlay() {
        try {
            // Exceptions from removeView are logged and not rethrown, so close and collapse still
            // go on to reset their state.
            if (overlayContainer != null && overlayAttached != null && overlayAttached.getAndSet(false)) {
                getWindowManager().removeView(overlayContainer);
            }
        } catch (Exception e) {
            Logger2.Companion.e(TAG, "detachOverlayContainer: ", e);
        }

    }

    /**
     * For example, a screen location of (40,300), a measured size of 120x120 and an offset of
     * (10,-20) give (110,340). Before the anchor has been measured, its size counts as 0.
     */
    public Point getActionViewCenter() {
        int offsetX = 0;
        int offsetY = 0;
        if (offset != null) {
            offsetX = offset[0];
            offsetY = offset[1];
        }
        Logger2.Companion.d(TAG, "getActionViewCenter 菜单偏移量 offsetX : " + offsetX + " , offsetY: " + offsetY + " ,type : " + animationType + " , barHeight : " + barHeight);

        Point location = getActionViewLocation();
        location.x += mainActionView.getMeasuredWidth() / 2 + offsetX;
        location.y += mainActionView.getMeasuredHeight() / 2 + offsetY;
        if (TestModelUtil.isTestSwitchOn()) {
            MenuInfoReporter.saveMenuInfo("偏移X_Y:" + offsetX + "_" + offsetY);
        }
        return location;
    }

    /**
     * Returns {0,0} when there are no items.
     */
    public int[] getFirstItemSize() {
        int[] size = new int[2];
        if (subItems != null && subItems.size() > 0) {
            int w = subItems.get(0).width;
            int h = subItems.get(0).height;
            size[0] = w;
            size[1] = h;
        }
        return size;
    }


    public FrameLayout getOverlayContainer() {
        return this.overlayContainer;
    }

    public List<SubItem> getSubItems() {
        return this.subItems;
    }


    /**
     * Fetched from the anchor's context on each call, not stored.
     */
    public WindowManager getWindowManager() {
        return (WindowManager) mainActionView.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public boolean isOpen() {
        return this.opened;
    }

    /**
     * offset and type are stored before any layout, because getActionViewCenter and the later
     * close both read them. The layout runs before the empty check, and with no items it positions
     * nothing.
     */
    public void open(boolean animated, int type, boolean isMoving, int[] offset) {
        this.offset = offset;
        this.animationType = type;
        Point location = layoutSubItems(type);
        if ((subItems == null || subItems.isEmpty())) {
            Logger2.Companion.e(TAG, "open: no menu items.");
            return;
        }

        attachOverlay();
        LayoutParams layoutParams = (LayoutParams) overlayContainer.getLayoutParams();
        if (animated && animationHandler != null) {
            // Returning here comes after attachOverlay, so the window stays attached, no items are
            // added, and opened stays false.
            if (animationHandler.isAnimating()) {
                Logger2.Companion.w("FloatingActionMenu", "animationHandler.isAnimating() : " + animationHandler.isAnimating());
                return;
            }
            // Items are added in the order 0, 2, 3, 1, which sets their drawing order: item 1 is
            // added last and drawn on top. On this path, items past index 3 are never added.
            addSubItem(0, location, layoutParams);
            if (subItems.size() > 2) {
                addSubItem(2, location, layoutParams);
            }
            if (subItems.size() > 3) {
                addSubItem(3, location, layoutParams);
            }
            if (subItems.size() > 1) {
                addSubItem(1, location, layoutParams);
            }
            // Each item starts centered on location, and the animator moves it out to its computed
            // x and y.
            animationHandler.expandFromPoint(location);
        } else {
            for (SubItem item : subItems) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        item.width,
                        item.height,
                        Gravity.TOP | Gravity.LEFT);
                // Each item is placed straight at its final top-left, relative to the overlay
                // window's origin.
                params.setMargins(item.x - layoutParams.x,
                        item.y - layoutParams.y,
                        0, 0);
                item.view.setLayoutParams(params);
                addViewToOverlay(item.view, params);
            }
        }

        // Reached by both paths. Unlike the close listener, the open listener is kept and fires on
        // every open.
        opened = true;
        if (onOpenListener != null) {
            onOpenListener.accept(this);
        }
    }

    /**
     * Sub-view manipulations
     */

    public void removeSubItemView(View view) {
        overlayContainer.removeView(view);
    }

    /**
     * These setters take effect only at the next open, when layoutSubItems reads them.
     */
    public void setEndAngle(int endAngle) {
        this.endAngle = endAngle;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
    }


    /**
     * Builder class for the SatelliteMenu class.
     * Holds all of the builder's parameters, applies them to the SatelliteMenu class when calling the build() method.
     */
    public static class Builder {
        private int radius;
        private int startAngle;
        private int endAngle;
        private boolean animated;
        private View anchorView;
        private PendantAnimator animationHandler;
        private List<SubItem> subItems;
        private boolean debugHighlight;
        @Nullable
        private Consumer<SatelliteMenu> onOpenListener;
        @Nullable
        private Consumer<SatelliteMenu> onCloseListener;
        private int barHeight;

        /**
         * The radius comes from a dimension resource, the arc runs from 180 to 270, the animator
         * is an ItemFlyAnimator and animation is on. The anchor and listeners stay null, and
         * barHeight stays 0, until they are set.
         */
        public Builder(Context context) {
            this.subItems = new ArrayList<>();
            this.radius = context.getResources()
                    .getDimensionPixelSize(R.dimen.action_menu_radius);

            this.startAngle = 180;
            this.endAngle = 270;
            this.animationHandler = new ItemFlyAnimator();
            this.animated = true;
        }

        public SatelliteMenu.Builder setStartAngle(int startAngle) {
            this.startAngle = startAngle;
            return this;
        }

        public SatelliteMenu.Builder setEndAngle(int endAngle) {
            this.endAngle = endAngle;
            return this;
        }

        public SatelliteMenu.Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public SatelliteMenu.Builder addSubActions(SubActionButton[] buttons) {
            int len = buttons.length;

            for (int i = 0; i < len; ++i) {
                SubActionButton actionView = buttons[i];
                // Each item's size is read from the button's current LayoutParams, so every button
                // needs LayoutParams before this call.
                this.subItems.add(new SubItem(actionView, actionView.getLayoutParams().width, actionView.getLayoutParams().height));
            }

            return this;
        }

        public SatelliteMenu.Builder setAnchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        /**
         * The Builder's own list is passed in, not a copy, so items added to the Builder
         * afterwards also reach the menu. A null anchor makes the constructor throw.
         */
        public SatelliteMenu build() {
            return new SatelliteMenu(this.anchorView,
                    this.startAngle,
                    this.endAngle,
                    this.radius,
                    this.subItems,
                    this.animationHandler,
                    this.animated,
                    this.onOpenListener,
                    this.onCloseListener,
                    this.debugHighlight, this.barHeight);
        }

        public SatelliteMenu.Builder setDebugHighlight(boolean debugHighlight) {
            this.debugHighlight = debugHighlight;
            return this;
        }

        public Builder setOnCloseListener(@Nullable Consumer<SatelliteMenu> onCloseListener) {
            this.onCloseListener = onCloseListener;
            return this;
        }

        public Builder setOnOpenListener(@Nullable Consumer<SatelliteMenu> onOpenListener) {
            this.onOpenListener = onOpenListener;
            return this;
        }

        public SatelliteMenu.Builder setBarHeight(int barHeight) {
            this.barHeight = barHeight;
            return this;
        }
    }
}
