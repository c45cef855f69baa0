/*
 * Runnable that hands one Result to one Callback, so LoadRequest can deliver on the loader's
 * callback executor.
 */
package com.zenveria.android.utils;

class ResultDispatcher<V> implements Runnable {

    private final Callback<V> listener;

    private final Result<V> result;

    public ResultDispatcher(Callback<V> value, Result<V> result) {
        
        this.listener = value;

        this.result = result;
    }

    @Override
    public void run() {
        
        listener.onComplete(result);
    }
}
