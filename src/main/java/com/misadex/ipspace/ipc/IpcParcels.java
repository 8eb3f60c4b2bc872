package com.misadex.ipspace.ipc;

import android.os.Bundle;
import android.os.Parcel;

/** Writes a nullable Bundle the way aidl-generated proxies do (a presence flag, then the Bundle). */
final class IpcParcels {
    private IpcParcels() {
    }

    static void writeBundle(Parcel data, Bundle bundle) {
        if (bundle != null) {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
        } else {
            data.writeInt(0);
        }
    }

    static Bundle readBundle(Parcel data) {
        return data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
    }
}
