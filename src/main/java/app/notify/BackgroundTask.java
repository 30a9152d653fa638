/*
 * Runs doInBackground on an executor thread and posts results back through a Handler on the main
 * looper. executeOnExecutor may succeed only once per instance. It calls onPreExecute on the
 * caller's thread, wraps the work in a FutureTask, and, when that finishes or is cancelled, posts
 * either onPostExecute or onCancelled. The cancelled flag, not the future's state, decides which
 * callback runs, and publishProgress posts onProgressUpdate only while that flag is unset.
 */
package app.notify;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Work on a background thread with its result handed back on the main thread, in the manner of
 * AsyncTask: onPreExecute, doInBackground, onProgressUpdate and then onPostExecute or onCancelled.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    /** The thread priority of the work: HIGH for work the user waits on. */
    public enum TaskPriority {
        NORMAL(Process.THREAD_PRIORITY_BACKGROUND),
        HIGH(Process.THREAD_PRIORITY_DEFAULT);

        final int threadPriority;

        TaskPriority(int threadPriority) {
            this.threadPriority = threadPriority;
        }
    }

    /**
     * Shared by every task started with execute. A cached pool creates threads as needed, so tasks
     * run in parallel rather than one after another.
     */
    private static final ExecutorService DEFAULT_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Static and bound to the main looper, so every callback runs on the main thread whichever
     * thread started the task.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final TaskPriority priority;
    private final AtomicBoolean started = new AtomicBoolean();
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Written on the main thread in deliver and read from any thread by isRunning, hence volatile.
     */
    private volatile boolean finished;
    private FutureTask<Result> future;

    public BackgroundTask(TaskPriority priority) {
        this.priority = priority;
    }

    /** Whether the task was started and has not yet finished or been cancelled. */
    public static boolean isRunning(BackgroundTask<?, ?, ?> task) {
        return task != null && task.started.get() && !task.finished && !task.isCancelled();
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(DEFAULT_EXECUTOR, params);
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor executor, final Params... params) {
        // The atomic swap lets only one caller pass, even when two threads race.
        if (!started.compareAndSet(false, true)) {
            throw new IllegalStateException("A task can be executed only once");
        }
        // Runs on the calling thread before any work is queued.
        onPreExecute();
        future = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                // Set at the start of each run because pool threads are reused and keep the
                // priority of the last task they ran.
                Process.setThreadPriority(priority.threadPriority);
                return doInBackground(params);
            }
        }) {
            @Override
            protected void done() {
                // Stays null on cancellation, and deliver then calls onCancelled instead of
                // onPostExecute.
                Result result = null;
                try {
                    result = get();
                } catch (InterruptedException | CancellationException e) {
                    // cancelled: onCancelled below
                } catch (ExecutionException e) {
                    // This runs on the worker thread: an exception from doInBackground surfaces
                    // there, wrapped, and nothing is posted to the main thread.
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                }
                deliver(result);
            }
        };
        executor.execute(future);
        return this;
    }

    private void deliver(final Result result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                finished = true;
                // Checked when the posted runnable runs, so a cancel after the work ended but
                // before delivery still yields onCancelled. finished is set first either way.
                if (isCancelled()) {
                    onCancelled();
                } else {
                    onPostExecute(result);
                }
            }
        });
    }

    @SafeVarargs
    protected final void publishProgress(final Progress... values) {
        // Progress published after cancel is dropped, but updates already posted still run.
        if (isCancelled()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set even before execute has built the future; in that case the method
        // returns false.
        cancelled.set(true);
        return future != null && future.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }
}
