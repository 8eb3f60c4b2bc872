// Stand-in for the Tencent GDT ad SDK (com.qq.e), served by no registry: only the members the app calls; it answers its listeners on the main thread as the SDK would.
package com.qq.e.comm.pi;

import java.util.Map;

public interface IBidding {
    int getECPM();
    void sendWinNotification(Map<String, Object> map);
    void sendLossNotification(Map<String, Object> map);
}
