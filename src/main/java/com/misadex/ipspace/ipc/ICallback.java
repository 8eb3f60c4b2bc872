/*
 * Carries the outcome of one request from one process to another over Binder. The receiving side
 * extends Stub and implements onSuccess and onError. The sending side passes its binder to
 * asInterface and gets either that local object or a Proxy. The Proxy writes the interface token
 * and the arguments in a fixed order, and transact blocks until onTransact on the other side has
 * read them back in that order and called the method.
 */
package com.misadex.ipspace.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback (as aidl would generate it) that carries the result of one IPC request back to
 * the calling process: onSuccess with code 0 (final) or 1 (one item of a stream), or onError.
 */
public interface ICallback extends IInterface {

    void onSuccess(String reqId, int code, String jsonResult, Bundle data) throws RemoteException;

    void onError(String reqId, int code, String message, String trace) throws RemoteException;

    abstract class Stub extends Binder implements ICallback {
        private static final String DESCRIPTOR = "com.misadex.ipspace.ipc.ICallback";
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ICallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // When the binder lives in this process, the Stub itself is returned, so calls go
            // straight to it without parcels.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICallback) {
                return (ICallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // INTERFACE_TRANSACTION is Binder's descriptor query; replying with DESCRIPTOR
                    // tells the caller which interface this is.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSuccess: {
                    // Throws a SecurityException if the token the caller wrote is not this
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    String reqId = data.readString();
                    int resultCode = data.readInt();
                    String json = data.readString();
                    Bundle bundle = IpcParcels.readBundle(data);
                    // Reads must match the writes in Proxy.onSuccess exactly: request id, code,
                    // JSON, then the bundle. Any other order shifts every field.
                    onSuccess(reqId, resultCode, json, bundle);
                    // Marks the reply as successful for the caller's readException.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onError: {
                    data.enforceInterface(DESCRIPTOR);
                    String reqId = data.readString();
                    int errCode = data.readInt();
                    String message = data.readString();
                    String trace = data.readString();
                    onError(reqId, errCode, message, trace);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onSuccess(String reqId, int code, String jsonResult, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(reqId);
                    data.writeInt(code);
                    data.writeString(jsonResult);
                    IpcParcels.writeBundle(data, bundle);
                    // Flag 0 makes this a two-way call, so it blocks until the other process has
                    // run onSuccess.
                    remote.transact(TRANSACTION_onSuccess, data, reply, 0);
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool whether the transaction returns or throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onError(String reqId, int code, String message, String trace) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(reqId);
                    data.writeInt(code);
                    data.writeString(message);
                    data.writeString(trace);
                    remote.transact(TRANSACTION_onError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
