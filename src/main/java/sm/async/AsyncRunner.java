/*
 * Runs each submitted call on a shared cached thread pool and posts its result or exception to a
 * main-thread callback. The returned Future also completes with that result or exception.
 */
package sm.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import sm.postprocess.PostProcessor;

/**
 * Runs a call on a background thread and hands its result, or the exception it threw, to a
 * callback on the main thread.
 */
public final class AsyncRunner {
    /**
     * Idle threads are reused and new ones are made on demand, so submitted calls never wait for a
     * free thread.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AsyncRunner() {
    }

    public static <T> Future<T> submit(final Callable<T> call, final PostProcessor<T> onSuccess,
            final PostProcessor<Exception> onError) {
        return executor.submit(new Callable<T>() {
            @Override
            public T call() throws Exception {
                try {
                    final T result = call.call();
                    deliver(onSuccess, result);
                    return result;
                } catch (final Exception e) {
                    deliver(onError, e);
                    // Rethrowing after posting lets the Future report the failure too; only
                    // Exception subclasses reach onError.
                    throw e;
                }
            }
        });
    }

    private static <R> void deliver(final PostProcessor<R> callback, final R value) {
        if (callback == null) {
            return;
        }
        // Posting means the callback runs on a later main-loop turn, possibly after the Future is
        // already done; a null callback is skipped.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.process(value);
            }
        });
    }
}
