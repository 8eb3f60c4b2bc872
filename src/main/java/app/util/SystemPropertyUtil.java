/*
 * Reads Android system properties by calling SystemProperties.get through reflection, caching the
 * looked-up Method, and derives one assertion flag from two properties.
 */
package app.util;

import android.util.Log;

import java.lang.reflect.Method;

public class SystemPropertyUtil {

    private SystemPropertyUtil() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * volatile lets the double-checked lock publish the Method safely to other threads. If the
     * lookup fails, the field stays null and a later call tries again.
     */
    private static volatile Method getMethod;

    /**
     * 通过反射机制获取系统属性值
     * @param key 系统属性的key值
     * @param def 默认值
     * @return 如果属性不存在, 返回 def 提供的默认值
     */
    public static String getSystemProperty(String key, String def) {
        String result = def;
        try {
            if (getMethod == null) {
                synchronized (SystemPropertyUtil.class) {
                    if (getMethod == null) {
                        // 反射获取get方法
                        getMethod = Class.forName("android.os.SystemProperties")
                                .getDeclaredMethod("get", String.class, String.class);
                    }
                }
            }
            // The method is static, so the receiver is null. Any failure leaves result at def.
            result = (String) getMethod.invoke(null, key, def);
        } catch (Exception e) {
            Log.e("SystemProperty", "get sys property error", e);
        }
        return result;
    }

    /**
     * Returns true when either property equals "true", ignoring case. Both properties are read
     * even when the first already decides the result.
     */
    public static boolean isAssertEnabled() {
        String assertPanic = SystemPropertyUtil.getSystemProperty("persist.sys.assert.panic",
                "false");
        String assertEnable = SystemPropertyUtil.getSystemProperty("persist.sys.assert.enable",
                "false");
        if ("true".equalsIgnoreCase(assertPanic)) {
            return true;
        }
        return "true".equalsIgnoreCase(assertEnable);

    }
}
