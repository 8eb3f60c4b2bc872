/*
 * Builds a modal confirm/cancel dialog from an inflated layout: the Builder collects title,
 * message, button texts and click listeners, and create wires them into the views and returns a
 * dialog that back press or outside touch cannot close. Buttons whose text was never set are
 * hidden, and the line between the buttons is shown only when both exist. Clicks do not close the
 * dialog by themselves; the DialogInterface listener receives the dialog and must dismiss it when
 * needed.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.wx.desktop.core.R;

/**
 * 公用的确认/取消对话框
 */
public class CommonDialog extends Dialog {
    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Holds the dialog settings until create; each setter returns the builder for chaining and
     * none touches views.
     */
    public static class Builder {

        private Context context;
        private String message;
        private String title;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private String negativeText;
        private String positiveText;


        public Builder(Context context) {
            this.context = context;

        }


        /**
         * Each call inflates a fresh layout and builds a new dialog, so one builder can create
         * several dialogs with the same settings.
         */
        public CommonDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CommonDialog dialog = new CommonDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.new_common_dialog, null);
            View divide_line = layout.findViewById(R.id.divide_line);

            // The title view is made visible only when a non-empty title was set; otherwise it
            // keeps the visibility given in the layout.
            if (!TextUtils.isEmpty(title)) {
                TextView titleTV =  layout.findViewById(R.id.title);
                titleTV.setText(title);
                titleTV.setVisibility(View.VISIBLE);
            }
            // Example: calling only setPositiveButton leaves negativeText null, so the divider is
            // hidden here and the cancel view is hidden further down.
            if (positiveText == null || negativeText == null) {
                divide_line.setVisibility(View.GONE);
            } else {
                divide_line.setVisibility(View.VISIBLE);
            }
            if (positiveText != null) {
                // With text but a null listener the button stays visible yet keeps the layout's
                // own text and gets no click handler, because setText sits inside this branch.
                if (positiveListener != null) {
                    TextView positiveButton = layout.findViewById(R.id.yes_ll);
                    positiveButton.setText(positiveText);
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.yes_ll).setVisibility(View.GONE);
            }

            if (negativeText != null) {
                if (negativeListener != null) {
                    ((TextView) layout.findViewById(R.id.cancel_ll)).setText(negativeText);
                    layout.findViewById(R.id.cancel_ll).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.cancel_ll).setVisibility(View.GONE);
            }

            // A null message leaves the layout's default text in place.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            }

            dialog.setContentView(layout);
            return dialog;
        }

        public Builder setMessage(int message) {
            // Expects an unstyled string resource, since the CharSequence from getText is cast to
            // String.
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            // Calling again overwrites both text and listener; only the last call counts.
            this.negativeText = (String) context.getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setTitle(int title) {
            // The title can only be set from a resource id, unlike the message and buttons.
            this.title = (String) context.getText(title);
            return this;
        }
    }
}
