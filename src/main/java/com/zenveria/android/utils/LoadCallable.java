/*
 * Callable inside each LoadTask that runs the loader's load(K) and wraps either the value or any
 * Exception in a Result.
 */
package com.zenveria.android.utils;

import java.util.concurrent.Callable;

class LoadCallable implements Callable {

    final AbstractLoader owner;
    final Object key;

    LoadCallable(AbstractLoader owner, Object key) {

        this.owner = owner;
        this.key = key;

    }

    @SuppressWarnings("unchecked")
    public Result loadValue() {

        try {

            return new Result(owner.load(key));

        } catch (Exception e) {

            return new Result(e);

        } finally {

            // Removing the key before done runs lets startNextTask see an empty inFlight and start
            // the next queued task.
            synchronized (owner.lock) {
                owner.inFlight.remove(key);
            }

        }
    }

    @Override
    public Object call() {

        return loadValue();
    }
}
