/*
 * Receives the Result a Promise finishes with, either a value or an exception.
 */
package com.zenveria.android.utils;

public interface Callback<V> {

    void onComplete(Result<V> result);
}
