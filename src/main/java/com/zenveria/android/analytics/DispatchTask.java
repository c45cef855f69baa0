/*
 * Runnable queued by AsyncEventHandler.dispatch; run passes the stored event to the handler's
 * handle on the executor's thread.
 */
package com.zenveria.android.analytics;

import com.zenveria.android.event.BaseEvent;

class DispatchTask implements Runnable {
    final AsyncEventHandler handler;
    final BaseEvent event;

    DispatchTask(AsyncEventHandler handler, BaseEvent event) {
        this.handler = handler;
        this.event = event;
    }

    @Override
    public void run() {
        handler.handle(event);
    }
}
