/*
 * Callback that receives one value of type T.
 */
package com.taltevo.android.support;

public interface ConsumerCallback<T> {
    void consume(T data);
}
