/*
 * Holds a fixed-size thread pool and a Handler on the main looper for moving work between threads.
 * runOnMainThread runs a task inline when the caller is already on the main thread and posts it to
 * the Handler otherwise.
 */
package com.lorvevia.union.ad;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AdThreadUtils {

    public static final int CPU_COUNT;
    public static final int MAX_POOL_SIZE;
    public static ThreadPoolExecutor threadPool;
    public static Handler mainHandler;

    static {
        CPU_COUNT = Runtime.getRuntime().availableProcessors();
        // The pool has at least 5 threads: 4 cores gives 5 threads, and 8 cores gives 8.
        MAX_POOL_SIZE =  Math.max(CPU_COUNT, 5);
        // Core and maximum sizes are equal, so the pool never grows past MAX_POOL_SIZE. Once every
        // thread is busy and 128 tasks are queued, execute rejects further tasks, by default by
        // throwing.
        threadPool = new ThreadPoolExecutor(MAX_POOL_SIZE, MAX_POOL_SIZE, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128));
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void runOnMainThread(Runnable task) {
        // On the main thread the task runs synchronously, before this method returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    // a pool thread only posts the task; the task itself runs on the main thread
    public static void runInBackground(final Runnable task) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(task);
            }
        });
    }
}
