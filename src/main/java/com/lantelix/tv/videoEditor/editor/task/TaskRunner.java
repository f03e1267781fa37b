/*
 * Runs Task objects on a shared thread pool, optionally after a delay. Tasks built with a
 * non-empty tag or key are recorded in pending; a task whose key matches a started pending task is
 * held there unscheduled. When the running task finishes, the first waiting task with that key is
 * scheduled with whatever remains of its original delay. Every access to pending happens under the
 * TaskRunner class lock.
 */
package com.lantelix.tv.videoEditor.editor.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskRunner
{
	/**
	 * A scheduled pool is used so delayed tasks work; its size is twice the processor count, e.g.
	 * 8 threads on a 4-core device.
	 */
	public static final Executor defaultExecutor = Executors.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors());
	private static Executor executor = defaultExecutor;

	private static final List<Task> pending = new ArrayList<>();

	private final static ThreadLocal<String> currentTag = new ThreadLocal<>();

	private TaskRunner()
	{
	}

	/**
	 * Returns null when the executor is a plain Executor; a positive delay needs a
	 * ScheduledExecutorService, otherwise this throws.
	 */
	private static Future<?> schedule(final Runnable command, final long delay)
	{
		Future<?> future = null;

		if (delay > 0)
		{
			if (executor instanceof ScheduledExecutorService)
			{
				future = ((ScheduledExecutorService) executor).schedule(command, delay, TimeUnit.MILLISECONDS);
			}
			else
			{
				throw new IllegalArgumentException("The executor set does not support scheduling");
			}
		}
		else
		{
			if (executor instanceof ExecutorService)
			{
				future = ((ExecutorService) executor).submit(command);
			}
			else
			{
				executor.execute(command);
			}
		}

		return future;
	}

	public synchronized static void execute(final Task task)
	{
		Future<?> future = null;
		// Keyless tasks always start; a keyed task waits if another started task with the same key
		// is still pending.
		if (task.key == null || !isRunning(task.key))
		{
			task.started = true;
			future = schedule(task, task.delay);
		}

		// Don't track untagged tasks.
		if (task.tag != null || task.key != null)
		{
			// A task already marked as run is not recorded; future stays null when the task was
			// only queued.
			if (!task.ran.get())
			{
				task.future = future;
				pending.add(task);
			}
		}
	}

	private static boolean isRunning(final String key)
	{
		final int N = pending.size();
		for (int i = 0; i < N; i++)
		{
			final Task task = pending.get(i);
			if (task.started && key.equals(task.key))
			{
				return true;
			}
		}

		return false;
	}

	private static Task removePending(final String key)
	{
		final int N = TaskRunner.pending.size();
		for (int i = 0; i < N; i++)
		{
			final Task task = TaskRunner.pending.get(i);
			if (key.equals(task.key))
			{
				return TaskRunner.pending.remove(i);
			}
		}

		return null;
	}

	public abstract static class Task implements Runnable
	{
		private String tag;
		private String key;
		private long delay;
		private long deadline;
		private boolean started;
		private Future<?> future;
		private AtomicBoolean ran = new AtomicBoolean();

		public Task(String tag, long delay, String key)
		{
			// Empty strings become null, so a task built with "" for tag and key is untracked and
			// its finish returns at once.
			if (!"".equals(tag))
			{
				this.tag = tag;
			}
			if (delay > 0)
			{
				this.delay = delay;
				deadline = System.currentTimeMillis() + delay;
			}
			if (!"".equals(key))
			{
				this.key = key;
			}
		}

		/**
		 * Runs on the worker after doWork, even when doWork throws, and takes the class lock
		 * before changing pending.
		 */
		private void finish()
		{
			if (tag == null && key == null)
			{
				return;
			}

			currentTag.set(null);

			synchronized (TaskRunner.class)
			{
				TaskRunner.pending.remove(this);

				if (key != null)
				{
					final Task next = removePending(key);
					if (next != null)
					{
						if (next.delay != 0)
						{
							// Example: a task created with a 500 ms delay and promoted 200 ms
							// later waits 300 ms; if its deadline has passed, 0 runs it at once.
							next.delay = Math.max(0, next.deadline - System.currentTimeMillis());
						}
						TaskRunner.execute(next);
					}
				}
			}
		}

		/**
		 * If you override this method make sure you call super.run() to mark this
		 * task as run. This is unnecessary if you intercept the task and run it yourself
		 * via doWork().
		 */
		@Override
		public void run()
		{
			// getAndSet lets doWork run at most once, even if run is called twice.
			if (ran.getAndSet(true))
			{
				return;
			}

			try
			{
				currentTag.set(key);
				doWork();
			}
			finally
			{
				finish();
			}
		}

		public abstract void doWork();

	}

}
