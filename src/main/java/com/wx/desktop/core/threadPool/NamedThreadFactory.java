/*
 * Creates threads named from the given prefix plus a counter starting at 1, so the first thread is
 * "<name>-1", the second "<name>-2".
 */
package com.wx.desktop.core.threadPool;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the pool's threads "<name>-<n>".
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String name;
    /**
     * AtomicInteger keeps the numbers unique when several threads ask for new threads at once;
     * getAndIncrement returns the value before adding 1.
     */
    private final AtomicInteger count = new AtomicInteger(1);

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, name + "-" + count.getAndIncrement());
    }
}
