package com.dordavia.model;

import com.dordavia.listener.ThumbLoadTask;

/**
 * A queued thumbnail load: the time it captures and its priority; in the loader's priority
 * queue the higher priority runs first, equal ones in the order queued. The priority can be
 * raised while it waits (the thumbnail came into view).
 */
public class ThumbLoadRequest implements Runnable, Comparable<ThumbLoadRequest> {

    private static long counter;

    private volatile int priority;
    private final int timeMs;
    private final ThumbLoadTask task;
    private final long order;

    public ThumbLoadRequest(int priority, int timeMs, ThumbLoadTask task) {
        this.priority = priority;
        this.timeMs = timeMs;
        this.task = task;
        synchronized (ThumbLoadRequest.class) {
            order = counter++;
        }
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getTimeMs() {
        return timeMs;
    }

    @Override
    public void run() {
        task.run();
    }

    @Override
    public int compareTo(ThumbLoadRequest other) {
        if (priority != other.priority) {
            return Integer.compare(other.priority, priority);
        }
        return Long.compare(order, other.order);
    }
}
