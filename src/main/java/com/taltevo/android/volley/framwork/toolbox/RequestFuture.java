/*
 * Bridges Volley's callbacks to the blocking Future API. The object is passed as both listener and
 * error listener of one request; the delivering thread sets done and either result or error under
 * the object's lock and wakes the waiters. A worker thread then blocks in get until done.
 * Cancelling is not supported, so cancel and isCancelled always return false.
 */
package com.taltevo.android.volley.framwork.toolbox;

import com.taltevo.android.volley.framwork.Response;
import com.taltevo.android.volley.framwork.VolleyError;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Listener and error listener of one request, for waiting on its answer from a worker thread.
 */
public class RequestFuture<T> implements Future<T>, Response.Listener<T>, Response.ErrorListener {

    /**
     * Guarded by this object's monitor, like result and error; set once either callback runs.
     */
    private boolean done;
    private T result;
    private VolleyError error;

    public static <E> RequestFuture<E> newFuture() {
        return new RequestFuture<>();
    }

    private RequestFuture() {
    }

    @Override
    public synchronized void onResponse(T response) {
        done = true;
        result = response;
        notifyAll();
    }

    @Override
    public synchronized void onErrorResponse(VolleyError volleyError) {
        done = true;
        error = volleyError;
        notifyAll();
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        try {
            // A null unit waits without limit, so TimeoutException cannot occur here and is
            // rethrown as an AssertionError.
            return get(0, null);
        } catch (TimeoutException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A null unit waits without limit.
     */
    @Override
    public synchronized T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // Deadline in wall-clock ms, e.g. timeout 2 with SECONDS gives now + 2000; it stays fixed
        // so that repeated wakeups do not extend the wait.
        long end = unit == null ? 0 : System.currentTimeMillis() + unit.toMillis(timeout);
        // Loop because wait can return early or spuriously; only done ends the wait.
        while (!done) {
            if (unit == null) {
                wait();
            } else {
                long left = end - System.currentTimeMillis();
                // A timeout of 0 with a unit fails at once unless the answer has already arrived.
                if (left <= 0) {
                    throw new TimeoutException();
                }
                wait(left);
            }
        }
        // An error wins over a result: the VolleyError becomes the ExecutionException's cause.
        if (error != null) {
            throw new ExecutionException(error);
        }
        return result;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return false;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    @Override
    public synchronized boolean isDone() {
        return done;
    }
}
