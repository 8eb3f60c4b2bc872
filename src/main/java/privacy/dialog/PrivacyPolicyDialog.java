/*
 * Bottom-anchored dialog showing the privacy notice text, with two inline links that open the
 * privacy policy and the user agreement in WebActivity. Each link first checks the stored
 * network-consent flag. Without consent it shows PrivacyNetworkDialog, whose agree callback saves
 * consent and opens the page. With consent it checks connectivity and shows a toast instead of a
 * page when offline. The agree and cancel buttons only forward to the listeners set through
 * setOkListener and setCancelListener.
 */
package privacy.dialog;

import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.datastore.SendEventHelper;
import app.util.ToastUtil;

import com.wx.desktop.bathmos.R;
import com.wx.desktop.common.util.SpUtils;
import com.wx.desktop.common.web.WebActivity;
import com.wx.desktop.core.util.ContextUtil;

import logging.Logger3;

public class PrivacyPolicyDialog extends Dialog {

    private DialogInterface.OnClickListener okListener;
    private DialogInterface.OnCancelListener onCancelListener;
    /**
     * Kept to build the nested prompt dialog, read resources and start the web activity.
     */
    private final Context context;

    public PrivacyPolicyDialog(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }


    /**
     * 用户尚未同意联网访问时返回 true
     */
    private boolean isNetworkDown() {
        // Reads the flag that onPrivacyPolicyConfirm and onUserAgreementConfirm set to true.
        return !SpUtils.isCheckPlocyNet();
    }

    /**
     * Styles the notice by character ranges counted back from the end of the string. For a text of
     * length 100: grey colour covers 0–72, the privacy link 72–86 and the agreement link 87–99,
     * while characters 86 and 99 carry no span. A string shorter than 28 characters gives negative
     * offsets, which setSpan rejects with an exception.
     */
    private void setupPolicyText(View view) {
        TextView policyText = view.findViewById(R.id.text_policy);
        TextView agreeButton = view.findViewById(R.id.btn_agree);
        TextView cancelButton = view.findViewById(R.id.btn_not_agree);
        String text = ContextUtil.getApplication().getString(R.string.policy_info);
        SpannableStringBuilder spannableStringBuilder =
                new SpannableStringBuilder(text);
        int length = text.length();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.black_50_percentage));
        spannableStringBuilder.setSpan(colorSpan, 0, length - 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                showPrivacyPolicy();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Because super is not called, the link text gets neither an underline nor the
                // default link colour.
                ds.setUnderlineText(false);
            }
        }, length - 28, length - 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                showUserAgreement();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, length - 13, length - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        policyText.setText(spannableStringBuilder);
        // LinkMovementMethod is needed so that taps on a ClickableSpan reach its onClick.
        policyText.setMovementMethod(LinkMovementMethod.getInstance());
        agreeButton.setOnClickListener(this::onAgreeClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    /**
     * In night mode only the background drawable changes, and the fresh LayoutParams keep their
     * default MATCH_PARENT width and height. Otherwise the window is set to full width and content
     * height.
     */
    private void initView(Context context) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.layout_privacy, null, false);
        setContentView(dialogView);
        LinearLayout linearLayout = findViewById(R.id.dialog_bg);
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        Display defaultDisplay = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Logger3.log.d("PrivacyDialog", "PrivacyDialog: uiModeManager.getNightMode(): " + uiModeManager.getNightMode());
        if (uiModeManager.getNightMode() == UiModeManager.MODE_NIGHT_YES) {
            linearLayout.setBackgroundResource(R.drawable.white_layout_corner_night);
        } else {
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        Point size = new Point();
        defaultDisplay.getSize(size);
        Logger3.log.d("PrivacyDialog", "PrivacyDialog: size" + size);
        // A transparent background, no dim, a transparent status bar and layout behind the
        // navigation bar let the dialog draw edge to edge. It is anchored at the bottom with the
        // custom window animation.
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.transparent)));
        setCanceledOnTouchOutside(false);
        getWindow().setDimAmount(0);
        getWindow().setAttributes(layoutParams);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(context.getResources().getColor(R.color.transparent));
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.WinDialogAnimation);
        setupPolicyText(dialogView);
    }

    /**
     * Logs and returns when no ok listener is set; this method never dismisses the dialog itself.
     */
    private void onAgreeClick(View view) {
        Logger3.log.d("PrivacyDialog", "onClick: agree");
        if (null == okListener) {
            Logger3.log.e("PrivacyDialog", "onClick: okListener is not set.");
            return;
        }
        okListener.onClick(PrivacyPolicyDialog.this, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Calls the cancel listener directly rather than cancel(), so the dialog stays open unless the
     * listener closes it.
     */
    private void onCancelClick(View view) {
        if (null == onCancelListener) {
            Logger3.log.e("PrivacyDialog", "onClick: onCancelListener is not set.");
            return;
        }
        onCancelListener.onCancel(PrivacyPolicyDialog.this);
    }

    /**
     * 处理个人隐私政策的监听事件
     */
    private void onPrivacyPolicyConfirm(DialogInterface dialog, int which) {
        // Runs as PrivacyNetworkDialog's agree callback. It dismisses that prompt and stores
        // consent so later taps skip the prompt, then opens the page without the connectivity
        // check used in showPrivacyPolicy.
        dialog.dismiss();
        SpUtils.setCheckPlocyNet(true);
        String privacyUrl = "https://res.wallpaper.example/file/protect.html";
        openWebPage(privacyUrl, "次元互动壁纸个人信息保护政策");
    }

    /**
     * 处理用户协议点击后的监听事件
     */
    private void onUserAgreementConfirm(DialogInterface dialog, int which) {
        // Same sequence as onPrivacyPolicyConfirm, for the user agreement page.
        dialog.dismiss();
        SpUtils.setCheckPlocyNet(true);
        String userUrl = "https://res.wallpaper.example/file/user.html";
        openWebPage(userUrl, "次元互动壁纸用户服务协议");
    }


    /**
     * 展示《个人信息保护政策》
     */
    private void showPrivacyPolicy() {
        // 尚未同意联网时先弹出联网提示
        if (isNetworkDown()) {
            // Each tap builds a new prompt, which is shown over this dialog while this one stays
            // open.
            PrivacyNetworkDialog privacyDialog = new PrivacyNetworkDialog(context);
            privacyDialog.setAgreeListener(this::onPrivacyPolicyConfirm);
            privacyDialog.show();
        } else {
            // When offline, shows the network error toast and opens nothing.
            if (ContextUtil.getInitializer().getNetworkMonitor().isNetworkUnavailable()) {
                String networkError = context.getResources().getString(R.string.network_error);
                ToastUtil.showSystemToast(context, networkError);
                return;
            }
            String privacyUrl = "https://res.wallpaper.example/file/protect.html";
            openWebPage(privacyUrl, "次元互动壁纸个人信息保护政策");
        }
    }

    /**
     * 展示《用户协议》
     */
    private void showUserAgreement() {
        // 尚未同意联网时先弹出联网提示
        if (isNetworkDown()) {
            PrivacyNetworkDialog privacyDialog = new PrivacyNetworkDialog(context);
            privacyDialog.setAgreeListener(this::onUserAgreementConfirm);
            privacyDialog.show();
        } else {
            if (ContextUtil.getInitializer().getNetworkMonitor().isNetworkUnavailable()) {
                String networkError = context.getResources().getString(R.string.network_error);
                ToastUtil.showSystemToast(context, networkError);
                return;
            }
            String userUrl = "https://res.wallpaper.example/file/user.html";
            openWebPage(userUrl, "次元互动壁纸用户服务协议");
        }
    }

    /**
     * Stores the listener for the cancel button and also registers it as the Dialog's own cancel
     * listener, so a back-key cancel reaches it as well.
     */
    public PrivacyPolicyDialog setCancelListener(DialogInterface.OnCancelListener l) {
        onCancelListener = l;
        setOnCancelListener(l);
        return this;
    }

    /**
     * 点击同意的监听事件
     */
    public PrivacyPolicyDialog setOkListener(DialogInterface.OnClickListener l) {
        // Returns this for chaining; a null listener makes the agree button only log.
        okListener = l;
        return this;
    }

    /**
     * 打开web网页
     */
    public void openWebPage(String url, String title) {
        // Posts EVENT_START_OTHER_APP_ACTIVITY with json "true" to this process's EventBus before
        // launching. FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
        // Activity.
        SendEventHelper.sendEvent("EVENT_START_OTHER_APP_ACTIVITY", String.valueOf(true));
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("key_string", url);
        intent.putExtra("key_title", title);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
