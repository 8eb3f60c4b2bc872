/*
 * Modal prompt asking the user to accept network access. Neither the back key nor an outside touch
 * closes it. The disagree button dismisses it, while the agree button only calls the listener set
 * through setAgreeListener and leaves dismissal to that listener.
 */
package privacy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.wx.desktop.bathmos.R;

public class PrivacyNetworkDialog extends Dialog {

    private DialogInterface.OnClickListener agreeListener;

    public PrivacyNetworkDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.layout_privacy_network, null, false);
        setContentView(view);
        WindowManager windowManager = getWindow().getWindowManager();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // The half-transparent black window background, with the dim amount set to 0, supplies the
        // backdrop in place of the system dim.
        getWindow().setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.black_50_percentage)));
        getWindow().setDimAmount(0);
        getWindow().setAttributes(layoutParams);
        bindButtons(view);
    }

    private void bindButtons(View view) {
        TextView agreeButton = view.findViewById(R.id.btn_agree);
        TextView cancelButton = view.findViewById(R.id.btn_not_agree);
        agreeButton.setOnClickListener(this::onAgreeClick);
        cancelButton.setOnClickListener(this::onDisagreeClick);
    }

    /**
     * Without a listener, a tap on agree does nothing and the dialog stays open.
     */
    private void onAgreeClick(View view) {
        if (null != agreeListener) {
            agreeListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        }
    }

    private void onDisagreeClick(View view) {
        dismiss();
    }

    /**
     * 点击同意的监听事件
     */
    public PrivacyNetworkDialog setAgreeListener(DialogInterface.OnClickListener l) {
        agreeListener = l;
        return this;
    }
}
