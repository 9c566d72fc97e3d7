// Stand-in for the VTM library's PausableThread: runs a() (doWork) while c() (hasWork) holds, else waits for awaken(); b() names the thread.
package org.oscim.utils;

public abstract class PausableThread extends Thread {

	public PausableThread() {
		setDaemon(true);
	}

	public synchronized void awaken() {
		notifyAll();
	}

	@Override
	public final void run() {
		setName(b());
		// Ends only on interrupt; VTM's version also offers pause() and finish().
		try {
			while (true) {
				synchronized (this) {
					while (!c()) {
						wait();
					}
				}
				a();
			}
		} catch (InterruptedException e) {
		}
	}

	protected abstract void a() throws InterruptedException;

	protected abstract String b();

	protected abstract boolean c();
}
