/*
 * Runs tasks on the Android main thread, at once when already on it and otherwise by posting to a
 * handler on the main looper. One shared instance serves all callers.
 */
package com.zenveria.android.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class MainThreadExecutor implements Executor {

	private static final MainThreadExecutor INSTANCE = new MainThreadExecutor();

	private static final Looper MAIN_LOOPER = Looper.getMainLooper();

	private static final Handler MAIN_HANDLER = new Handler(MAIN_LOOPER);

	public static MainThreadExecutor getInstance() {
		return INSTANCE;
	}

	private static boolean isMainThread() {
		return Thread.currentThread() == MAIN_LOOPER.getThread();
	}

	@Override
	public void execute(Runnable command) {
		// On the main thread the task finishes before execute returns. A posted task runs later,
		// in queue order.
		if (isMainThread()) {
			command.run();
		} else {
			MAIN_HANDLER.post(command);
		}
	}

}
