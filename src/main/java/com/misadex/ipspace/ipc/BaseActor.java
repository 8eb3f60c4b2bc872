package com.misadex.ipspace.ipc;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import app.ipc.IpcHandler;
import app.ipc.IpcMessage;
import io.reactivex.Maybe;
import io.reactivex.Single;

/**
 * Base of the actors that ProcessDataService runs by id: a synchronous request goes to
 * handleAction, and an asynchronous (or Maybe) one runs handleAction off the caller and answers
 * with its result, unless the actor overrides handleAsync.
 */
public abstract class BaseActor implements IpcHandler {

    protected abstract String handleAction(int action, @Nullable String jsonData);

    @Override
    public String handle(int eventId, @Nullable String requestParams) {
        return handleAction(eventId, requestParams);
    }

    @Override
    public Single<IpcMessage> handleAsync(@NonNull String name, int eventId, @Nullable String requestParams) {
        return Single.fromCallable(() -> new IpcMessage(name, handleAction(eventId, requestParams)));
    }

    /**
     * A Maybe request is answered like an async one; an empty answer completes the Maybe.
     */
    @Override
    public Maybe<IpcMessage> handleAsyncMaybe(@NonNull String name, int eventId, @Nullable String requestParams) {
        return handleAsync(name, eventId, requestParams).toMaybe();
    }

    /**
     * The JSON reply of a failed action: {"code":code,"msg":message}.
     */
    protected String createErrResultJson(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("msg", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
