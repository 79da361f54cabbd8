/*
 * Base for receivers that register for one intent action when built and hand the work to a thread
 * pool. onReceive asks the subclass's extractIntentData whether to act. If it returns true, a
 * runnable that calls ProcessData is submitted to the pool given at construction. Any exception in
 * onReceive is swallowed.
 */
package com.pridevo.sdk.infra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class VlcBroadcastReceiver extends BroadcastReceiver {

	private VlcThreadPoolInfo mExecutionPool;
	/**
	 * Static, so every instance shares the application context set by the most recent construction
	 * with a non-null context.
	 */
	private static Context mContext;
	private IntentFilter mIntentFilter;

	private static String Tag = "VlcBroadcastReceiver";

	protected abstract boolean extractIntentData(Context context, Intent intent);

	protected abstract void ProcessData();

	class VlcBroadcastRunnable extends VlcRunnable {
		public VlcBroadcastRunnable(VlcThreadPoolInfo pool) {
			super(pool);
		}

		@Override
		protected void vlcRunnable_run() throws Exception {
			ProcessData();
		}

	}

	public VlcBroadcastReceiver(Context context, String intentName, VlcThreadPoolInfo executionPool) {
		// With a null context nothing is registered, and the pool and filter fields stay null.
		if (context == null) {
			// data incorrect. do not register
		} else {
      		mContext = context.getApplicationContext();
			mExecutionPool = executionPool;
			mIntentFilter = new IntentFilter();
			mIntentFilter.addAction(intentName);
			if (mContext != null)
				mContext.registerReceiver(this, mIntentFilter);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
    try {
      VlcFactory.getLogger().v(Tag, "onReceive() intent "+intent);

	  boolean processEvent = extractIntentData(context,intent);
	  if (processEvent == true) {
        VlcBroadcastRunnable runnable = new VlcBroadcastRunnable(mExecutionPool);

        IVlcExecuterService execSvc = VlcFactory.getExecuterService();
        execSvc.submitTaskOnThreadPool(runnable);
	  }

    } catch (Throwable th) {
      //don't throw exception
	}
  }

  /**
   * Unregisters through the shared static context; it does nothing only if no instance was ever
   * built with a context.
   */
  public void unregister() {
    if (mContext != null) {
    		mContext.unregisterReceiver(this);
    }
  }
}
