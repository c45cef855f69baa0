package com.zenveria.android.media;

class ZoomUpdater implements Runnable {

    final ZoomListener listener;

    ZoomUpdater(final ZoomListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // setChanged comes first; otherwise notifyObservers does nothing.
        listener.controller.getView().notifyChanged();
        listener.controller.getView().notifyObservers();
    }
}
