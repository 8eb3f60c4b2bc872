/*
 * Shows messages through one shared Toast that is created on first use and then reused, instead of
 * building a new Toast for each message. Every show variant except showSystemToast goes through
 * initToast; showSystemToast builds its own Toast from the application context each time.
 * cancelToast hides the shared instance and drops it, so the next show creates a new one using
 * that call's context.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

import logging.Logger;

/**
 * 展示toast工具类
 */
public class ToastUtil {
    private static Toast toast;

    public static void cancelToast() {
        try {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
        } catch (Exception e) {
            Logger.INSTANCE.e("ToastUtil", "cancelToast", e);
        }
    }

    /**
     * synchronized, so two concurrent first calls cannot both create a Toast. While one exists,
     * the context passed to later calls is ignored.
     */
    public synchronized static void initToast(Context context) {
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 弹出toast
     *
     * @param context  activity 或者application context
     * @param text     toast的内容
     * @param duration toast的加载时间
     */
    public static void show(Context context, CharSequence text, int duration) {
        // Failures, such as calling from a thread without a Looper, are logged rather than thrown.
        try {
            initToast(context);
            toast.setText(text);
            toast.setDuration(duration);
            toast.show();
        } catch (Exception e) {
            Logger.INSTANCE.e("ToastUtil", "show", e);
        }
    }

     /**
     * 弹出toast
     *
     * @param context activity 或者application context
     * @param res     toast的内容
     */
    public static void showLongRes(Context context, int res) {
        try {
            initToast(context);
            // The string resource is looked up through the context the shared Toast was created
            // with.
            toast.setText(res);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception e) {
            Logger.INSTANCE.e("ToastUtil", "showLong", e);
        }
    }

    /**
     * 弹出toast
     *
     * @param context activity 或者application context
     * @param text    toast的内容
     */
    public static void showLong(Context context, CharSequence text) {
        try {
            initToast(context);
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.show();
        } catch (Exception e) {
            Logger.INSTANCE.e("ToastUtil", "showLong", e);
        }
    }

    /**
     * 使用系统自带toast
     * @param context context
     * @param text text
     */
    public static void showSystemToast(Context context, CharSequence text){
        // Unaffected by cancelToast. Unlike the other methods, it lets exceptions reach the
        // caller.
        Toast.makeText(context.getApplicationContext(), text,Toast.LENGTH_LONG).show();
    }

    /**
     * 弹出toast
     *
     * @param context activity 或者application context
     * @param text    toast的内容
     */
    public static void showShort(Context context, String text) {
        try {
            initToast(context);
            // Same as show with LENGTH_SHORT, but accepts only a String.
            toast.setText(text);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception e) {
            Logger.INSTANCE.e("ToastUtil", "showShort", e);
        }
    }

}
