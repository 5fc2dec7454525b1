/*
 * Submits each job as a Worker, which is at once the queued Runnable, the caller's Future and the
 * job's context. Four fixed threads take Workers from a priority queue ordered by compareTo on
 * their flags; addFlag and removeFlag re-queue a Worker that is still waiting, so the new priority
 * takes effect. When the job ends, run stores the result under the Worker's lock, wakes any get()
 * callers, then notifies the listener.
 */
package com.taltevo.android.core.threadpool;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs jobs on a few background threads. A job's flags order the waiting jobs (higher first); the
 * listener hears the end of the job, on the main thread unless asked otherwise.
 */
public class ThreadPool {
    private static final int THREADS = 4;

    /**
     * The PriorityBlockingQueue is unbounded, so execute never rejects for capacity and the pool
     * never grows past the four core threads.
     */
    private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(THREADS, THREADS, 10, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface Job<T> {
        T run(JobContext jc);
    }

    public interface JobContext {
    }

    public <T> Future<T> submit(Job<T> job) {
        // Defaults: no listener, delivery on the main thread, flags 0.
        return submit(job, null, true, 0);
    }

    public <T> Future<T> submit(Job<T> job, FutureListener<T> listener) {
        return submit(job, listener, true, 0);
    }

    public <T> Future<T> submit(Job<T> job, FutureListener<T> listener, boolean onMainThread) {
        return submit(job, listener, onMainThread, 0);
    }

    public <T> Future<T> submit(Job<T> job, FutureListener<T> listener, boolean onMainThread, int flags) {
        Worker<T> worker = new Worker<>(job, listener, onMainThread, flags);
        mExecutor.execute(worker);
        return worker;
    }

    private class Worker<T> implements Runnable, Future<T>, JobContext, Comparable<Worker<?>> {
        private final Job<T> job;
        private final FutureListener<T> listener;
        private final boolean onMainThread;
        /**
         * Volatile because compareTo reads other Workers' flags on queue threads without their
         * lock.
         */
        private volatile int flags;
        private volatile boolean cancelled;
        /**
         * done and result are guarded by the Worker's monitor.
         */
        private boolean done;
        private T result;

        Worker(Job<T> job, FutureListener<T> listener, boolean onMainThread, int flags) {
            this.job = job;
            this.listener = listener;
            this.onMainThread = onMainThread;
            this.flags = flags;
        }

        @Override
        public void run() {
            T value = null;
            // A Worker cancelled before it starts skips the job, but it still completes and still
            // calls the listener.
            if (!cancelled) {
                try {
                    value = job.run(this);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            synchronized (this) {
                // Cancelling while the job ran also discards its value.
                result = cancelled ? null : value;
                done = true;
                notifyAll();
            }
            if (listener != null) {
                if (onMainThread) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The posted callback runs later on the main thread, when isDone
                            // already returns true.
                            listener.onFutureDone(Worker.this);
                        }
                    });
                } else {
                    // Otherwise the listener runs on the pool thread that ran the job.
                    listener.onFutureDone(this);
                }
            }
        }

        @Override
        public void cancel() {
            // This only sets the flag. A running job is not interrupted, and a queued Worker stays
            // queued until a thread takes it.
            cancelled = true;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public synchronized boolean isDone() {
            return done;
        }

        @Override
        public synchronized T get() {
            while (!done) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    // An interrupt while waiting returns null, even if the job later succeeds.
                    return null;
                }
            }
            return result;
        }

        @Override
        public synchronized void addFlag(int flag) {
            // The priority queue places an element only when it is inserted, hence the remove and
            // re-offer. remove is false once a thread has taken the Worker, and then only the
            // flags change.
            boolean queued = mExecutor.getQueue().remove(this);
            flags |= flag;
            if (queued) mExecutor.getQueue().offer(this);
        }

        @Override
        public synchronized void removeFlag(int flag) {
            boolean queued = mExecutor.getQueue().remove(this);
            flags &= ~flag;
            if (queued) mExecutor.getQueue().offer(this);
        }

        @Override
        public int compareTo(Worker<?> other) {
            // The compare is reversed so that higher flags sort first. For example, flags 4
            // against 1 puts the flags-4 job ahead; equal flags have no set order.
            return Integer.compare(other.flags, flags);
        }
    }
}
