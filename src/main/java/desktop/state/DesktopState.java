/*
 * Holds the desktop mode, visibility and busy flags as process-wide static fields.
 */
package desktop.state;

public class DesktopState {
    public static int mode; // 模式
    public static boolean visible = true; // 桌面是否可见
    public static boolean busy; // 桌面是否忙

    public static void setMode(int mode) { DesktopState.mode = mode; }
}
