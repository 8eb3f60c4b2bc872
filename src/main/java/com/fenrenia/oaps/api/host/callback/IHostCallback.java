package com.fenrenia.oaps.api.host.callback;

import android.content.Context;
import android.os.Bundle;

import java.io.Serializable;

/** A host callback kept by CallbackProvider under its "ckey" and run on "invoke". */
public interface IHostCallback extends Serializable {
    void callback(Context context, Bundle extras);
}
