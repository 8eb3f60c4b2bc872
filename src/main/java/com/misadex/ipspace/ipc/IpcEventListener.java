/*
 * Carries a single "event id plus optional Bundle" callback across processes. asInterface hands
 * back the in-process Stub when the binder is local and wraps it in a Proxy otherwise.
 * Proxy.onEvent writes the interface token, the event id, then the Bundle via IpcParcels.
 * Stub.onTransact checks that token, reads the two values in the same order and calls the
 * subclass's onEvent. Writer and reader must keep that field order in step.
 */
package com.misadex.ipspace.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface (as aidl would generate it) through which the main process delivers a process
 * event to a listener in another process.
 */
public interface IpcEventListener extends IInterface {

    void onEvent(String eventId, Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements IpcEventListener {
        private static final String DESCRIPTOR = "com.misadex.ipspace.ipc.IpcEventListener";
        /**
         * The only custom transaction code: Proxy sends it and onTransact dispatches on it, so
         * both must use this same value.
         */
        static final int TRANSACTION_onEvent = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IpcEventListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // When the binder lives in this process this returns the Stub itself, so calls skip
            // parceling entirely.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IpcEventListener) {
                return (IpcEventListener) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onEvent) {
                // enforceInterface rejects a parcel without the matching token; the reads below
                // must mirror Proxy's write order (string, then presence flag and Bundle).
                data.enforceInterface(DESCRIPTOR);
                String eventId = data.readString();
                Bundle bundle = IpcParcels.readBundle(data);
                onEvent(eventId, bundle);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IpcEventListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onEvent(String eventId, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(eventId);
                    IpcParcels.writeBundle(data, bundle);
                    // Flags 0 make the call synchronous: transact blocks until the remote onEvent
                    // returns, and readException rethrows any exception the stub reported.
                    remote.transact(TRANSACTION_onEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    // Runs even when transact throws, so both obtained parcels are always returned
                    // to the pool.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
