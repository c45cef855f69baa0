/*
 * Thread factory that names each thread by formatting the pattern with a counter. The counter
 * starts at 1 and increases atomically, so "worker-{0}" gives worker-1, worker-2 and so on.
 */
package com.zenveria.android.utils;

import java.text.MessageFormat;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory implements ThreadFactory {

	final String namePattern;
	private final AtomicInteger threadCount;

	NamedThreadFactory(String namePattern) {
		this.namePattern = namePattern;
		this.threadCount = new AtomicInteger();
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread thread = new Thread(r, MessageFormat.format(namePattern, threadCount.incrementAndGet()));
        return thread;
	}
}
