// Stand-in for the VTM library's SimpleWorker: a(delay) runs b(task) (doWork) on a background thread; c() (poll) hands over the finished task and a() (cleanup)s the one handed over before.
package org.oscim.utils.async;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.oscim.map.Map;

public abstract class SimpleWorker<T> implements Runnable {

	private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "SimpleWorker");
					t.setDaemon(true);
					return t;
				}
			});

	protected final Map b;
	private final long mMinDelay;
	private T mTaskTodo, mTaskDone;
	private boolean mScheduled, mRunning, mRepeat, mReady;

	public SimpleWorker(Map map, long minDelay, T taskTodo, T taskDone) {
		b = map;
		mMinDelay = minDelay;
		mTaskTodo = taskTodo;
		mTaskDone = taskDone;
	}

	public synchronized void a(long delay) {
		if (mRunning) {
			mRepeat = true;
		} else if (!mScheduled) {
			mScheduled = true;
			EXECUTOR.schedule(this, Math.max(delay, mMinDelay), TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public void run() {
		T task;
		synchronized (this) {
			mScheduled = false;
			mRunning = true;
			task = mTaskTodo;
		}
		boolean done = false;
		try {
			done = b(task);
		} finally {
			synchronized (this) {
				mRunning = false;
				mReady |= done;
				if (mRepeat) {
					mRepeat = false;
					a(mMinDelay);
				}
			}
		}
		if (done) {
			b.c();
		}
	}

	public synchronized T c() {
		if (!mReady || mRunning) {
			return null;
		}
		mReady = false;
		T done = mTaskTodo;
		mTaskTodo = mTaskDone;
		mTaskDone = done;
		a(mTaskTodo);
		return done;
	}

	public abstract void a(T task);

	public abstract boolean b(T task);
}
