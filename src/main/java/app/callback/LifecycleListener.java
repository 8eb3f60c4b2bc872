/*
 * Callback contract with two no-argument hooks, one for becoming ready and one for stopping.
 */
package app.callback;

public interface LifecycleListener {
    void onReady();

    void onStop();
}
