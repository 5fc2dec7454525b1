package com.taltevo.android.core.threadpool;

public interface Future<T> {
    void cancel();

    boolean isCancelled();

    boolean isDone();

    /**
     * Waits for the job; null when it was cancelled or failed.
     */
    T get();

    void addFlag(int flag);

    void removeFlag(int flag);
}
