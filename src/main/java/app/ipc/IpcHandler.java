package app.ipc;

import android.os.Bundle;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * Handler for request
 *
 */
public interface IpcHandler {

    String handle(int eventId, @Nullable String requestParams) throws RemoteException;

    Single<IpcMessage> handleAsync(@NonNull String name,int eventId, @Nullable String requestParams);

    default Observable<IpcMessage> handleObservableAsync(@NonNull String name, int eventId, @Nullable String requestParams) {
        // By default emits a single message carrying the caller's name and an empty Bundle.
        return Observable.just(IpcMessage.create(name, new Bundle()));
    }

    default Maybe<IpcMessage> handleAsyncMaybe(@NonNull String name, int eventId, @Nullable String requestParams) {
        // By default completes without emitting any message.
        return Maybe.empty();
    }

    /**
     * Handle the incoming request by message bundle;
     *
     * @param eventId event id
     * @param bundle message bundle
     * @return result message for the caller
     * @throws RemoteException
     */
    default Bundle handleBundleRequest(int eventId, @NonNull Bundle bundle) throws RemoteException {
        // By default answers with an empty Bundle rather than null.
        return new Bundle();
    }


    /**
     * 异步IPC回调
     * @param name 消息名称
     */
    default Single<IpcMessage> handleAsyncBundleRequest(@NonNull String name, int eventId, @NonNull Bundle bundle) {
        // By default succeeds with the caller's name and an empty Bundle.
        return Single.just(IpcMessage.create(name, new Bundle()));
    }
}
