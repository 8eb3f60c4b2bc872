/*
 * Holds the fixed base address used for user trace reporting.
 */
package app.config;

public class UserTraceConfig {

    /**
     * 用户轨迹上报服务地址
     */
    public static String getBaseUrl() {
        return "https://usertrace.example";
    }
}
