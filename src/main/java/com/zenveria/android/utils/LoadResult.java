package com.zenveria.android.utils;

/**
 * The result of loading a value from one source: the value, or the exception the load threw.
 * A load that returned no value and threw nothing (a cache miss) is not a success.
 */
public class LoadResult<V, S> extends Result<V> {

    private final S source;

    public LoadResult(S source, V value) {
        super(value);
        this.source = source;
    }

    public LoadResult(S source, Exception e) {
        super(e);
        this.source = source;
    }

    public S getSource() {
        return source;
    }

    public V getData() {
        return getValue();
    }

    public V getResult() {
        return getValue();
    }

    public Exception getError() {
        return getException();
    }

    public boolean hasValue() {
        return getValue() != null;
    }

    public boolean isSuccess() {
        return getException() == null && hasValue();
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    @Override
    public String toString() {
        return "LoadResult[source=" + source + ", value=" + getValue() + ", error=" + getException() + "]";
    }
}
