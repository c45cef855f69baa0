package com.zenveria.android.net;

/**
 * @param <T> the type of the tracked value
 * @see AbstractTimedValue
 */
public interface TimedValue<T> {
    /**
     * @return the tracked value
     */
    T getValue();

    /**
     * @return the expiry time, or -1 if the value does not expire.
     */
    long getExpiry();
}
