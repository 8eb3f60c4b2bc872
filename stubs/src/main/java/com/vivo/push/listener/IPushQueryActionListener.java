// Stand-in for the vivo push SDK (com.vivo.push): reg id query callback.
package com.vivo.push.listener;

public interface IPushQueryActionListener {
    void onSuccess(String regId);
    void onFail(int errorCode);
}
