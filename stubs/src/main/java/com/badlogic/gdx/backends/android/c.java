// Stand-in for the libGDX Android backend's view host (com.badlogic.gdx.backends.android, class c in the
// app's build): it makes the render view of an ApplicationListener. The real one draws through native
// OpenGL, which cannot run here, so this host is a plain View that runs the listener's lifecycle
// (create when attached, resize with the view, pause/resume with visibility, dispose on t()) and
// reports a failing listener through the error callback; it draws nothing. Before the first create it
// sets up libGDX as its headless backend does (gdx-backend-headless: files, graphics, the natives of
// gdx-platform for x86_64 and arm64) with a GL that draws nothing, so the listener's batch is made
// and the role's Spine data loads from files as on a phone.
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.view.View;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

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
            if (name.equals("create")) {
                startHeadless();
            }
            if (size.length == 2) {
                listener.getClass().getMethod(name, int.class, int.class).invoke(listener, size[0], size[1]);
            } else {
                listener.getClass().getMethod(name).invoke(listener);
            }
        } catch (InvocationTargetException e) {
            onError.invoke(e.getCause());
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            onError.invoke(e);
        }
    }

    /** Once per process: libGDX's headless application (no render loop of its own) and a GL. */
    private static synchronized void startHeadless() {
        if (Gdx.app != null) {
            return;
        }
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = -1;
        new HeadlessApplication(new ApplicationAdapter() {}, config);
        Gdx.gl = Gdx.gl20 = headlessGl();
    }

    /** A GL that draws nothing: it hands out object names and reports shaders compiled and linked. */
    private static GL20 headlessGl() {
        int[] names = {0};
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class}, (proxy, m, args) -> {
            String n = m.getName();
            Class<?> type = m.getReturnType();
            if (n.equals("glGetShaderiv") || n.equals("glGetProgramiv")) {
                int pname = (Integer) args[1];
                ((IntBuffer) args[2]).put(0, pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                return null;
            }
            if (type == int.class) {
                return n.startsWith("glCreate") || n.startsWith("glGen") ? ++names[0] : 0;
            }
            if (type == boolean.class) {
                return false;
            }
            if (type == float.class) {
                return 0f;
            }
            return type == String.class ? "" : null;
        });
    }
}
