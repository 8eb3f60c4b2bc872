// Stand-in for the libGDX Android backend's view host (com.badlogic.gdx.backends.android, class c in the
// app's build): it makes the render view of an ApplicationListener. The real one draws through native
// OpenGL, which cannot run here, so this host is a plain View that runs the listener's lifecycle
// (create when attached, resize with the view, pause/resume with visibility, dispose on t()) and
// reports a failing listener through the error callback; it draws nothing.
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class c {
    private final Context context;
    private final Function1<Throwable, Unit> onError;
    private ApplicationListener listener;
    private View view;
    private boolean created;

    public c(Context context, Function1<Throwable, Unit> onError) {
        this.context = context;
        this.onError = onError;
    }

    /** Makes the view that shows {@code listener}. */
    public View v(ApplicationListener listener, AndroidApplicationConfiguration config) {
        this.listener = listener;
        view = new View(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (!created) {
                    created = true;
                    run(() -> c.this.listener.create());
                }
            }

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if (created) {
                    run(() -> c.this.listener.resize(w, h));
                }
            }

            @Override
            protected void onWindowVisibilityChanged(int visibility) {
                super.onWindowVisibilityChanged(visibility);
                if (created) {
                    run(visibility == View.VISIBLE ? () -> c.this.listener.resume() : () -> c.this.listener.pause());
                }
            }
        };
        return view;
    }

    /** Destroys the host: the listener is disposed once. */
    public void t() {
        if (created && listener != null) {
            created = false;
            run(() -> listener.dispose());
        }
        listener = null;
    }

    private void run(Runnable step) {
        try {
            step.run();
        } catch (Throwable t) {
            onError.invoke(t);
        }
    }
}
