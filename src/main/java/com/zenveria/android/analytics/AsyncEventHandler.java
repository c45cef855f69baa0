/*
 * Base for handlers that run handle off the caller's thread. Each instance has its own
 * single-thread executor, so its events run one at a time, in dispatch order.
 */
package com.zenveria.android.analytics;

import com.zenveria.android.event.BaseEvent;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class AsyncEventHandler<T extends BaseEvent> {
    private final Executor executor = Executors.newSingleThreadExecutor();

    protected abstract void handle(T event);

    public void dispatch(final T event) {
        executor.execute(new DispatchTask(this, event));
    }
}
