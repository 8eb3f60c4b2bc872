/*
 * Base for push-notification backends written in the Kotlin suspend style: each abstract operation
 * takes a Continuation and returns Object, so Kotlin callers see them as suspend functions. The
 * class is also a CoroutineScope whose context comes from a scope built once in the constructor on
 * the IO dispatcher.
 */
package app.push;

import android.content.Context;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;

public abstract class PushProvider implements CoroutineScope {

    private final CoroutineScope delegate;
    protected PushProvider(){
        // The CoroutineScope factory adds a Job, so cancelling this context cancels every
        // coroutine launched from the provider.
        delegate = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO());
    }
    public abstract Object enablePush(Context context, Continuation<? super Unit> continuation);
    public abstract Object disablePush(Context context, Continuation<? super Unit> continuation);
    public abstract Object register(Context context, Continuation<? super Unit> continuation);
    public abstract Object unRegister(Context context, Continuation<? super Unit> continuation);
    public abstract Object getRegisterId(Context context, Continuation<? super String> continuation);
    public abstract String getPlatformName();
    public abstract Object isSupport(Context context, Continuation<? super Boolean> continuation);

    @Override
    public CoroutineContext getCoroutineContext() {
        return this.delegate.getCoroutineContext();
    }
}
