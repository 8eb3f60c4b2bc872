/*
 * Lets callers check that repeated calls come from the thread that made the first call; that
 * thread is kept for the object's life.
 */
package app.debug

import app.assertion.Assertions

/**
 * 首次调用时记录当前线程，之后每次调用都断言仍在该线程上。
 */
class ThreadBinder {
    private var thread: Thread? = null

    fun bindCurrentThread() {
        val current = Thread.currentThread()
        if (thread == null) {
            thread = current
        }
        Assertions.assertTrue(thread == current)
    }
}
