/*
 * IPC handler contract for tracking events, where two action codes select the kind of event.
 */
package com.wx.desktop.core.ipc.api;

import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Single;

import app.ipc.IpcHandler;
import app.ipc.IpcMessage;

public interface TrackApiActor extends IpcHandler {

  int ACTION_EVENT_UMENG = 3;
  int ACTION_EVENT_FEIBAO = 4;

  /**
   * Synchronous handling returns a string result and may throw RemoteException.
   */
  @Override
  String handle(int action, @Nullable String paramsString) throws RemoteException;

  /**
   * Asynchronous variant also receives the service name and emits one IpcMessage or an error.
   */
  @Override
  Single<IpcMessage> handleAsync(@NonNull String serviceName, int action, @Nullable String paramsJsonString);
}
