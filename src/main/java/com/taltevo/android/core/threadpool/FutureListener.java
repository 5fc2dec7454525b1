/*
 * Callback told once a submitted job ends, receiving its finished future.
 */
package com.taltevo.android.core.threadpool;

public interface FutureListener<T> {
    void onFutureDone(Future<T> future);
}
