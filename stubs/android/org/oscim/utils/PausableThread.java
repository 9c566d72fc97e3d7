// Stand-in for the VTM library's PausableThread: runs a() (doWork) while c() (hasWork) holds, else waits for awaken(); b() names the thread.
package org.oscim.utils;

public abstract class PausableThread extends Thread {

	private boolean mShouldStop;

	public PausableThread() {
		setDaemon(true);
	}

	public synchronized void awaken() {
		notifyAll();
	}

	public synchronized void finish() {
		mShouldStop = true;
		notifyAll();
	}

	@Override
	public final void run() {
		String name = b();
		if (name != null) {
			setName(name);
		}
		try {
			while (true) {
				synchronized (this) {
					while (!mShouldStop && !c()) {
						wait();
					}
					if (mShouldStop) {
						return;
					}
				}
				a();
			}
		} catch (InterruptedException e) {
			return;
		}
	}

	protected abstract void a() throws InterruptedException;

	protected abstract String b();

	protected abstract boolean c();
}
