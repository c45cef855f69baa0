package com.zenveria.android.net;

/**
 * Simple response class wrapping an external response value.
 */
class SimpleTimedValue<T> extends AbstractTimedValue<T> {
    private final T value;
    private final long expiry;

    public SimpleTimedValue(T value, long expiry) {
        this.value = value;
        this.expiry = expiry;
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public long getExpiry() {
        return expiry;
    }

    @Override
    public String toString() {
        return "Response[value=" + value + "]";
    }
}
/* vim: set et ts=4 sw=4 ft=java: */
