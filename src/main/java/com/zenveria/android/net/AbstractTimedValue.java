package com.zenveria.android.net;

/**
 * Abstract response implementation, which can be used as base class for generic response wrappers using
 * subclassing (e.g. anonymous inner classes).
 */
public abstract class AbstractTimedValue<T> implements TimedValue<T> {

    public static <T> AbstractTimedValue<T> of(T value, long expiry) {
        return new SimpleTimedValue<>(value, expiry);
    }

    @Override
    public long getExpiry() {
        return -1;
    }
}
/* vim: set et ts=4 sw=4 ft=java: */
