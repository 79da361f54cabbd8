/*
 * Base for pool tasks: names the running thread after its pool, runs the subclass body, and
 * absorbs every other error so the worker thread carries on. A NoClassDefFoundError kills the
 * whole process instead.
 */
package com.pridevo.sdk.infra;

public abstract class VlcRunnable implements Runnable {

	@Override
	public void run() {
		try {
			VlcFactory.getLogger().v(Tag, "---> Runnable#run()");
			// A null pool leaves the thread's name unchanged.
			if (mPoolInfo != null) {
				Thread currTrd = Thread.currentThread();
				currTrd.setName(mPoolInfo.name());
			}
			vlcRunnable_run();
			VlcFactory.getLogger().v(Tag, "<--- Runnable#run()");
		} catch (NoClassDefFoundError e) {
			VlcFactory.getLogger().w(Tag, "<--- Runnable killing process");
				e.printStackTrace();
				android.os.Process.killProcess(android.os.Process.myPid());
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	protected abstract void vlcRunnable_run() throws Exception;

	protected VlcRunnable(VlcThreadPoolInfo pool) {
		mPoolInfo = pool;
	}

	public VlcThreadPoolInfo getPoolInfo() {
		return mPoolInfo;
	}

	private VlcThreadPoolInfo mPoolInfo;

	private static String Tag = "VlcRunnable";
}
