// Stand-in for the Huawei HMS push SDK (com.huawei.hms): HMS availability codes.
package com.huawei.hms.api;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
