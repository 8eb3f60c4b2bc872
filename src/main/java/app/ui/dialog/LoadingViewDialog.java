/*
 * A dialog that back press and outside touch cannot close, showing the loading layout with its
 * progress bar; the Builder inflates the layout, hands the progress bar to the dialog and sets it
 * as content.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.wx.desktop.core.R;

import logging.Logger3;

public class LoadingViewDialog extends Dialog {

    private ProgressBar progressBar;

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public LoadingViewDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void hide() {
        Logger3.Companion.i("LoadingViewDialog", "----------- hide");
        // hide is turned into dismiss, so the dialog is torn down rather than kept hidden for a
        // later show.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void show() {
        // Any exception from super.show is logged and swallowed, so callers get no error when the
        // window cannot be shown.
        try {
            super.show();
            Logger3.Companion.i("LoadingViewDialog", "----------- show");
        } catch (Exception e) {
            Logger3.Companion.e("LoadingViewDialog", "show", e);
        }
    }

    public static class Builder {

        private Context context;
        private ProgressBar progressBar;

        public Builder(Context context) {
            this.context = context;
        }

        public LoadingViewDialog create() {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final LoadingViewDialog dialog = new LoadingViewDialog(context, R.style.DialogLoading);
            View layout = inflater.inflate(R.layout.loading_view, null);
            // The builder also keeps the progress bar of the dialog it created last in its own
            // field.
            progressBar = layout.findViewById(R.id.loading_progress);
            dialog.setProgressBar(progressBar);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
