/*
 * Shows a short text message in a system overlay window rather than a platform toast, and hides it
 * 2500 ms later. show stores the context, checks overlay permission, reads display metrics and
 * rebuilds the layout params. For a non-empty message it then cancels any pending hide, draws the
 * text through displayText and posts a new hide on a main-looper handler. The showing flag records
 * whether toastView is attached to the window manager, so adds and removes are paired. displayText
 * relies on show having already set context, windowManager, metrics and layoutParams.
 */
package app.toast;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.wx.desktop.common.R;

import app.util.DisplayUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger3;

/**
 * 使用悬浮窗口显示Toast内容
 */
public class FloatWindowToast {
    /**
     * True while toastView is attached; getAndSet lets each caller add or remove the view only on
     * an actual state change.
     */
    private final AtomicBoolean showing = new AtomicBoolean(false);

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private DisplayMetrics metrics;
    private Context context;
    private View toastView;
    Handler handler;

    private void createLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.format = PixelFormat.RGBA_8888;
        // The window type is only set when overlay permission exists: API 26 and later use the
        // application overlay type, and older releases use the system alert type.
        if (Settings.canDrawOverlays(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
        }
        layoutParams.dimAmount = 0.0f;
        layoutParams.alpha = 0.5f;
    }

    private void initWindowMetrics() {
        windowManager = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));

        metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
    }

    private void onDelayHide() {
        Logger3.instance.d("FloatWinToast", "run: delay hide");
        hideToast();
    }

    private void displayText(String msg) {
        final boolean canDrawOverlays = Settings.canDrawOverlays(context);
        if (!canDrawOverlays) {
            Logger3.instance.w("FloatWinToast", "show: can't show toast 无悬浮窗权限 ");
            return;
        }

        Logger3.instance.d("FloatWinToast", "show: " + msg);

        // A view left over from an earlier call is detached first, so the freshly inflated view
        // replaces it instead of stacking a second window.
        if (showing.getAndSet(false)) {
            windowManager.removeView(toastView);
        }
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        toastView = layoutInflater.inflate(R.layout.float_window_toast, null, false);

        TextView toastTxt = toastView.findViewById(R.id.toastTextView);


        Paint paint = new Paint();
        paint.setTextSize(DisplayUtil.dimenToPx(context, R.dimen.float_toast_size));
        // Say 48dp is 144px and 16dp is 48px on a 1080px-wide screen: screenWidth is 936 and
        // toastW is 888. A message measuring 300px fits, giving a width of 348 at the 40dp height.
        // Longer text keeps 888 at 54dp so it can wrap.
        int screenMax = DisplayUtil.dpToPx(context, 48f);
        int msgW = (int) paint.measureText(msg);
        int screenWidth = metrics.widthPixels - screenMax;
        int toastH = DisplayUtil.dpToPx(context, 54f);
        int onelineWH = DisplayUtil.dpToPx(context, 40f);
        int offset = DisplayUtil.dpToPx(context, 16f);
        int toastW = screenWidth - offset;
        // 单行能放下时按文字宽度显示
        if (msgW <= toastW) {
            toastW = msgW + offset;
            toastH = onelineWH;
        }
        layoutParams.width = toastW;
        layoutParams.height = toastH;
        // With TOP|LEFT gravity, x and y are offsets from the top-left corner: x centres the toast
        // horizontally, and y places its top 180dp above the bottom edge.
        layoutParams.x = (metrics.widthPixels - toastW) / 2;
        layoutParams.y = metrics.heightPixels - DisplayUtil.dpToPx(context, 180f);

        toastTxt.setWidth(toastW);
        toastTxt.setText(msg);

        boolean oldShow = showing.getAndSet(true);
        if (!oldShow) {
            windowManager.addView(toastView, layoutParams);
        }
    }

    public void removeToast() {
        boolean oldShow = showing.getAndSet(false);
        if (oldShow) {
            windowManager.removeView(toastView);
        }
        // Cancels the pending delayed hide so that an old timer cannot fire after the toast is
        // gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void hideToast() {
        Logger3.instance.d("FloatWinToast", "hide: ");
        removeToast();
    }

    public void show(Context context, String msg) {
        this.context = context;
        final boolean canDrawOverlays = Settings.canDrawOverlays(context);
        if (!canDrawOverlays) {
            Logger3.instance.w("FloatWinToast", "show: can't show toast 无悬浮窗权限 ");
            return;
        }

        initWindowMetrics();
        createLayoutParams();

        if (handler == null) {
            // The handler is bound to the main looper, so the delayed hide runs on the UI thread
            // whichever thread calls show.
            handler = new Handler(Looper.getMainLooper());
        }
        // A null or empty message shows nothing and leaves any pending hide in place, although
        // metrics and params are still rebuilt.
        if (!TextUtils.isEmpty(msg)) {
            // Clearing earlier callbacks restarts the 2500 ms timer for each new message, so a
            // previous timer cannot hide this one early.
            handler.removeCallbacksAndMessages(null);
            displayText(msg);
            handler.postDelayed(() -> FloatWindowToast.this.onDelayHide(), 2500L);
        }
    }
}
