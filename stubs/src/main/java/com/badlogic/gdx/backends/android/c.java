// Stand-in for the libGDX Android backend's view host (com.badlogic.gdx.backends.android, class c in the
// app's build): it makes the render view of an ApplicationListener. The real one draws through native
// OpenGL, which cannot run here, so this host is a plain View that runs the listener's lifecycle
// (create when attached, resize with the view, pause/resume with visibility, dispose on t()) and
// reports a failing listener through the error callback; it draws nothing. The listener's lifecycle
// methods are called by name, so the stubs build without libGDX on the class path.
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.view.View;

import java.lang.reflect.InvocationTargetException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class c {
    private final Context context;
    private final Function1<Throwable, Unit> onError;
    private Object listener;
    private View view;
    private boolean created;

    public c(Context context, Function1<Throwable, Unit> onError) {
        this.context = context;
        this.onError = onError;
    }

    /** Makes the view that shows {@code listener} (a com.badlogic.gdx.ApplicationListener). */
    public View v(Object listener, AndroidApplicationConfiguration config) {
        this.listener = listener;
        view = new View(context) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (!created) {
                    created = true;
                    call("create");
                }
            }

            @Override
            protected void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if (created) {
                    call("resize", w, h);
                }
            }

            @Override
            protected void onWindowVisibilityChanged(int visibility) {
                super.onWindowVisibilityChanged(visibility);
                if (created) {
                    call(visibility == View.VISIBLE ? "resume" : "pause");
                }
            }
        };
        return view;
    }

    /** Destroys the host: the listener is disposed once. */
    public void t() {
        if (created && listener != null) {
            created = false;
            call("dispose");
        }
        listener = null;
    }

    private void call(String name, int... size) {
        if (listener == null) {
            return;
        }
        try {
            if (size.length == 2) {
                listener.getClass().getMethod(name, int.class, int.class).invoke(listener, size[0], size[1]);
            } else {
                listener.getClass().getMethod(name).invoke(listener);
            }
        } catch (InvocationTargetException e) {
            onError.invoke(e.getCause());
        } catch (ReflectiveOperationException | RuntimeException e) {
            onError.invoke(e);
        }
    }
}
