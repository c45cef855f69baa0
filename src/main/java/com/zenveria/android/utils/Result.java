/*
 * Holds either a value or an exception. orThrow rethrows the exception if one is set, and
 * otherwise returns the value, which may be null.
 */
package com.zenveria.android.utils;

public class Result<V> {

    private V value;
    private Exception exception;

    protected Result(V value) {
        this.value = value;
    }

    protected Result(Exception e) {
        exception = e;
    }

    public V getValue() {
        return value;
    }

    public Exception getException() {
        return exception;
    }

    public V orThrow() throws Exception {
        if (exception != null)
            throw exception;
        return value;
    }
}
