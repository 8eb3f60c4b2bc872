/*
 * Binds the video preview layout. inflate builds the view tree from
 * R.layout.activity_video_preview and passes its root to bind. bind looks up each required child
 * by ID and stores it in a final field, and it reuses the root FrameLayout as previewLayout. If
 * any child cannot be found, bind throws instead of returning a partly filled binding, so callers
 * can use every field without null checks.
 */
package com.wx.desktop.bathmos.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wx.desktop.bathmos.R;

public final class ActivityVideoPreviewBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView closePreviewBtn;

    @NonNull
    public final Button desktopPreviewBtn;

    @NonNull
    public final TextView desktopPreviewTip;

    @NonNull
    public final ProgressBar loadingProgress;

    @NonNull
    public final ImageView replayBtn;

    /**
     * Points at the same object as rootView, because bind casts the root into it instead of
     * looking up a child.
     */
    @NonNull
    public final FrameLayout previewLayout;

    @NonNull
    public final SurfaceView surfaceView;

    private ActivityVideoPreviewBinding(@NonNull FrameLayout rootView,
            @NonNull TextView closePreviewBtn, @NonNull Button desktopPreviewBtn,
            @NonNull TextView desktopPreviewTip, @NonNull ProgressBar loadingProgress,
            @NonNull ImageView replayBtn, @NonNull FrameLayout previewLayout,
            @NonNull SurfaceView surfaceView) {
        this.rootView = rootView;
        this.closePreviewBtn = closePreviewBtn;
        this.desktopPreviewBtn = desktopPreviewBtn;
        this.desktopPreviewTip = desktopPreviewTip;
        this.loadingProgress = loadingProgress;
        this.replayBtn = replayBtn;
        this.previewLayout = previewLayout;
        this.surfaceView = surfaceView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return this.rootView;
    }

    /**
     * Inflates with no parent and no attachment, so the caller must add getRoot to a view tree
     * itself.
     */
    @NonNull
    public static ActivityVideoPreviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityVideoPreviewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false here makes inflate return the layout root rather than the parent, so bind
        // always gets the FrameLayout. Attaching then happens by hand, and attachToParent true
        // with a null parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.activity_video_preview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Tries the children in a fixed order and sets id before each lookup. The first failed lookup
     * breaks out of the labeled block with id still naming that view.
     */
    @NonNull
    public static ActivityVideoPreviewBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.close_preview_btn;
            TextView closePreviewBtn = ViewBindings.findChildViewById(rootView, id);
            if (closePreviewBtn == null) {
                break missingId;
            }

            id = R.id.desktop_preview_btn;
            Button desktopPreviewBtn = ViewBindings.findChildViewById(rootView, id);
            if (desktopPreviewBtn == null) {
                break missingId;
            }

            id = R.id.desktop_preview_tip;
            TextView desktopPreviewTip = ViewBindings.findChildViewById(rootView, id);
            if (desktopPreviewTip == null) {
                break missingId;
            }

            id = R.id.loading_progress;
            ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
            if (loadingProgress == null) {
                break missingId;
            }

            id = R.id.replay_btn;
            ImageView replayBtn = ViewBindings.findChildViewById(rootView, id);
            if (replayBtn == null) {
                break missingId;
            }

            // The root is cast, not searched, so a root that is not a FrameLayout fails here with
            // ClassCastException rather than the missing-view error.
            FrameLayout previewLayout = (FrameLayout) rootView;

            id = R.id.surface_view;
            SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
            if (surfaceView == null) {
                break missingId;
            }

            return new ActivityVideoPreviewBinding((FrameLayout) rootView, closePreviewBtn,
                    desktopPreviewBtn, desktopPreviewTip, loadingProgress,
                    replayBtn, previewLayout, surfaceView);
        }
        // For example, if replay_btn is absent, id holds R.id.replay_btn and the message ends with
        // its full name, such as package:id/replay_btn.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
