package com.zenveria.android;

/**
 * Keeps one payload and passes it to Zenveria.eventBus when run.
 */
class EventPostRunnable implements Runnable {
    final Zenveria zenveria;
    final Object payload;

    EventPostRunnable(Zenveria zenveria, Object payload) {
        this.zenveria = zenveria;
        this.payload = payload;
    }

    @Override
    public void run() {
        Zenveria.eventBus.register(payload);
    }
}
