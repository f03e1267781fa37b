/*
 * Lazily created singleton that runs tasks on one worker thread through a ThreadPoolExecutor fed
 * by a PriorityBlockingQueue. shutdown clears the queue, stops the executor and nulls both; the
 * next execute rebuilds them through ensureExecutor.
 */
package com.dordavia.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    private int corePoolSize = 1;
    private int maxPoolSize = 1;
    private int keepAliveSeconds = 15;


    /**
     * 40 is only an initial capacity; the queue is unbounded. With no comparator, tasks that wait
     * in it must implement Comparable and run in their natural order.
     */
    private BlockingQueue<Runnable> taskQueue = new PriorityBlockingQueue<Runnable>(40);

    private ThreadPoolExecutor executor;

    private volatile static ThreadPoolManager instance;

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static ThreadPoolManager getInstance() {
        if (null == instance) {
            synchronized (ThreadPoolManager.class) {
                if (null == instance) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    private ThreadPoolManager() {
        ensureExecutor();
    }

    private void ensureExecutor() {
        if (null == taskQueue) {
            taskQueue = new PriorityBlockingQueue<Runnable>();
        }
        if (executor == null) {
            executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, keepAliveSeconds, TimeUnit.SECONDS, taskQueue,
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }
    }

    public synchronized void clearQueue() {
        if (taskQueue != null) {
            taskQueue.clear();
            taskQueue = null;
        }
    }

    /**
     * Rebuilds the queue and executor if shutdown ran before.
     */
    public synchronized void execute(Runnable runnable) {
        ensureExecutor();

        executor.execute(runnable);
    }

    /**
     * clearQueue discards waiting tasks first; shutdownNow then tries to interrupt the running
     * one.
     */
    public synchronized void shutdown() {
        clearQueue();
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
