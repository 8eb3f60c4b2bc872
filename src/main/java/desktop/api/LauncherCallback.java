package desktop.api;

/**
 * Passed to {@link DesktopApiAdapter#requestPermissions}; the launcher answers through it. The callers here take
 * no action on the answer, so it carries no methods of its own.
 */
public class LauncherCallback {
}
