/*
 * Shows a loading view as a floating window added straight to the WindowManager. show stores the
 * context, inflates the view once, gets the window manager and adds the view, with the shown flag
 * keeping it from being added twice and letting dismiss remove it only when it was added. dismiss
 * then drops the view and window manager so the next show starts fresh.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.wx.desktop.core.R;

import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger3;

/**
 * 加载窗口：以窗口形式展示的加载动画
 */
public class LoadingOverlay {

    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View view;
    private DisplayMetrics metrics;
    private final AtomicBoolean shown = new AtomicBoolean(false);

    /**
     * 添加到窗口管理器上
     */
    private void addToWindow() {
        layoutParams = new WindowManager.LayoutParams();
        // The window neither takes focus nor blocks touches outside its bounds, so the app beneath
        // stays usable.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.format = PixelFormat.RGBA_8888;

        // With overlay permission the system overlay type is used, the newer one from Android O
        // onward; without it the toast window type is the fallback.
        if (Settings.canDrawOverlays(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        // Offsets the top-left anchor by fixed pixel amounts from screen center; on a 1080x1920
        // display x = 540 - 270 = 270 and y = 960 - 175 = 785.
        layoutParams.x = windowManager.getDefaultDisplay().getWidth() / 2 - 270;
        layoutParams.y = windowManager.getDefaultDisplay().getHeight() / 2 - 175;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        if (!shown.getAndSet(true)) {
            windowManager.addView(view, layoutParams);
            windowManager.updateViewLayout(view, layoutParams);
        }
    }

    private void createView(@StringRes int stringRes) {
        // The text is set only when the view is new, so a second show with another string keeps
        // the first text until dismiss clears the view.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.loading_view, null, false);
            TextView loadTxt = view.findViewById(R.id.show_txt);
            loadTxt.setText(context.getString(stringRes));
        }
    }

    private void initWindowManager() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
    }

    public void dismiss() {
        Logger3.Companion.d("LoadingDialog", "closeLoading: ");
        try {
            Logger3.Companion.i("LoadingDialog", "closeLoading: remove");
            // getAndSet clears the flag first so a second dismiss does not try to remove the view
            // again.
            if (shown.getAndSet(false)) {
                windowManager.removeView(view);
            }
            view = null;
            windowManager = null;
        } catch (Exception e) {
            Logger3.Companion.e("LoadingDialog", "closeLoading: ", e);
        }
    }

    public void show(Context context, @StringRes int stringRes) {
        this.context = context;
        createView(stringRes);
        initWindowManager();
        addToWindow();
    }

    public void show(Context context) {
        show(context, R.string.load_win_message);
    }
}
