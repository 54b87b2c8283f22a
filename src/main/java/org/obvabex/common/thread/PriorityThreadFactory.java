/*
 * A thread factory for executors. It names threads name-1, name-2 and so on, and sets each
 * thread's Android priority from inside that thread before its task runs.
 */
package org.obvabex.common.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the pool's threads and runs each at the given Android thread priority.
 */
public class PriorityThreadFactory implements ThreadFactory {

    private final String name;
    private final int priority;
    /**
     * A shared atomic counter keeps names unique even when threads are created concurrently.
     */
    private final AtomicInteger count = new AtomicInteger();

    public PriorityThreadFactory(String name, int priority) {
        this.name = name;
        this.priority = priority;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                // The one-argument setThreadPriority changes the calling thread, so it has to run
                // on the new thread itself and not inside newThread.
                android.os.Process.setThreadPriority(priority);
                runnable.run();
            }
        }, name + "-" + count.incrementAndGet());
    }
}
