/*
 * Holds one process-wide thread pool for background work. The pool is sized from the processor
 * count, queues tasks on an unbounded deque, names its threads through NamedThreadFactory with the
 * prefix "background", and is handed out by getExecutor.
 */
package com.wx.desktop.core.threadPool;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor {
    private static final int maxPoolSize = Runtime.getRuntime().availableProcessors() * 2;
    /**
     * With 8 processors this gives 7 core threads and a maximum of 16, with a keep-alive of 0 ms.
     */
    private static final int corePoolSize = Runtime.getRuntime().availableProcessors() - 1;

    private static final Executor executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 0,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingDeque(), new NamedThreadFactory("background"));

    public static Executor getExecutor() {
        return executor;
    }
}
