/*
 * Lets other processes send requests and events to this service over Binder, and fixes the wire
 * format both sides share. A client wraps the service binder with asInterface and calls the Proxy.
 * Each Proxy method writes the interface token and its arguments, transacts and waits. onTransact
 * on the service side reads them back in the same order and calls the matching method of the
 * implementation. request and requestWithBundle carry an ICallback binder for an answer that comes
 * later, while requestSync returns its string in the reply itself.
 */
package com.misadex.ipspace.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface (as aidl would generate it) of the main process's ProcessDataService: requests to
 * actors by id (answered through an ICallback, or at once for requestSync), process events, and
 * event listeners of other processes.
 */
public interface IProcessDataService extends IInterface {

    /**
     * The callback travels as a binder and is rebuilt with ICallback.Stub.asInterface, so it
     * arrives as null if the caller passed none.
     */
    void request(String requestId, int actorId, int actionId, String jsonData, ICallback callback) throws RemoteException;

    void requestWithBundle(String requestId, int actorId, int actionId, Bundle data, ICallback callback) throws RemoteException;

    String requestSync(int actorId, int actionId, String jsonData) throws RemoteException;

    void notifyEvent(String eventId, Bundle data) throws RemoteException;

    /**
     * unregisterIpcEventListener sends only the event id and this number, not the listener.
     */
    void registerIpcEventListener(String eventId, int remoteHashCode, IpcEventListener listener) throws RemoteException;

    void unregisterIpcEventListener(String eventId, int remoteHashCode) throws RemoteException;

    abstract class Stub extends Binder implements IProcessDataService {
        private static final String DESCRIPTOR = "com.misadex.ipspace.ipc.IProcessDataService";
        /**
         * Six consecutive codes starting at FIRST_CALL_TRANSACTION, one per method in declaration
         * order; the Proxy and onTransact use the same constants.
         */
        static final int TRANSACTION_request = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_requestWithBundle = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_requestSync = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_notifyEvent = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_registerIpcEventListener = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_unregisterIpcEventListener = IBinder.FIRST_CALL_TRANSACTION + 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IProcessDataService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IProcessDataService) {
                return (IProcessDataService) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Checked before the switch: Binder's descriptor query is answered without the token
            // check that every other code goes through.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_request: {
                    // Throws a SecurityException if the caller's token is not this DESCRIPTOR,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String requestId = data.readString();
                    int actorId = data.readInt();
                    int actionId = data.readInt();
                    String json = data.readString();
                    // The reads mirror Proxy.request: id, actor, action, JSON, then the callback
                    // binder. A callback from this same process comes back as its own object, and
                    // one from another process comes back as an ICallback proxy.
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    request(requestId, actorId, actionId, json, callback);
                    // request returns nothing, so the reply carries only the no-exception marker.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestWithBundle: {
                    data.enforceInterface(DESCRIPTOR);
                    String requestId = data.readString();
                    int actorId = data.readInt();
                    int actionId = data.readInt();
                    Bundle bundle = IpcParcels.readBundle(data);
                    ICallback callback = ICallback.Stub.asInterface(data.readStrongBinder());
                    requestWithBundle(requestId, actorId, actionId, bundle, callback);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestSync: {
                    data.enforceInterface(DESCRIPTOR);
                    int actorId = data.readInt();
                    int actionId = data.readInt();
                    String json = data.readString();
                    // Runs on the Binder thread handling this transaction, and the caller stays
                    // blocked until the string is written below.
                    String result = requestSync(actorId, actionId, json);
                    reply.writeNoException();
                    // The marker goes first because Proxy.call consumes it with readException
                    // before requestSync reads the string.
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_notifyEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    String eventId = data.readString();
                    Bundle bundle = IpcParcels.readBundle(data);
                    notifyEvent(eventId, bundle);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerIpcEventListener: {
                    data.enforceInterface(DESCRIPTOR);
                    String eventId = data.readString();
                    int hash = data.readInt();
                    // The listener binder is turned back into an IpcEventListener the same way
                    // callbacks are in request.
                    IpcEventListener listener = IpcEventListener.Stub.asInterface(data.readStrongBinder());
                    registerIpcEventListener(eventId, hash, listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterIpcEventListener: {
                    data.enforceInterface(DESCRIPTOR);
                    String eventId = data.readString();
                    int hash = data.readInt();
                    unregisterIpcEventListener(eventId, hash);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IProcessDataService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /**
             * Runs one two-way transaction and hands the reply to the caller, which must recycle
             * it; data is recycled here in every case. If transact or readException throws a
             * RemoteException or RuntimeException, the reply is recycled before the exception is
             * rethrown. readException rethrows an exception the service wrote into the reply.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            /**
             * Every Proxy call starts its parcel with the interface token that onTransact checks
             * with enforceInterface.
             */
            private Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            @Override
            public void request(String requestId, int actorId, int actionId, String jsonData, ICallback callback) throws RemoteException {
                Parcel data = start();
                data.writeString(requestId);
                data.writeInt(actorId);
                data.writeInt(actionId);
                data.writeString(jsonData);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                // The reply holds nothing beyond the no-exception marker, so it is recycled at
                // once.
                call(TRANSACTION_request, data).recycle();
            }

            @Override
            public void requestWithBundle(String requestId, int actorId, int actionId, Bundle bundle, ICallback callback) throws RemoteException {
                Parcel data = start();
                data.writeString(requestId);
                data.writeInt(actorId);
                data.writeInt(actionId);
                IpcParcels.writeBundle(data, bundle);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_requestWithBundle, data).recycle();
            }

            @Override
            public String requestSync(int actorId, int actionId, String jsonData) throws RemoteException {
                Parcel data = start();
                data.writeInt(actorId);
                data.writeInt(actionId);
                data.writeString(jsonData);
                // call has already consumed the exception marker, so the next value is the result
                // string; the reply is recycled once that string is read.
                Parcel reply = call(TRANSACTION_requestSync, data);
                try {
                    return reply.readString();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void notifyEvent(String eventId, Bundle bundle) throws RemoteException {
                Parcel data = start();
                data.writeString(eventId);
                // Bundles go through IpcParcels on both sides, so this write and the read in
                // onTransact must stay paired.
                IpcParcels.writeBundle(data, bundle);
                call(TRANSACTION_notifyEvent, data).recycle();
            }

            @Override
            public void registerIpcEventListener(String eventId, int remoteHashCode, IpcEventListener listener) throws RemoteException {
                Parcel data = start();
                data.writeString(eventId);
                data.writeInt(remoteHashCode);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_registerIpcEventListener, data).recycle();
            }

            @Override
            public void unregisterIpcEventListener(String eventId, int remoteHashCode) throws RemoteException {
                Parcel data = start();
                data.writeString(eventId);
                data.writeInt(remoteHashCode);
                // Same shape as register but without the binder; the service receives only the
                // event id and the hash.
                call(TRANSACTION_unregisterIpcEventListener, data).recycle();
            }
        }
    }
}
