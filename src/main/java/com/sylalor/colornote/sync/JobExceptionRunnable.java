/*
 * Handles a failed sync job on the UI thread. The job may claim the exception itself; otherwise
 * the listener is told, and retryable errors are reported.
 */
package com.sylalor.colornote.sync;

import android.database.sqlite.SQLiteException;

import java.util.logging.Level;

class JobExceptionRunnable implements Runnable {
    final JobRunnable jobRunnable;
    final Exception exception;

    @Override
    public void run() {
        SyncService.logger.fine("SyncService.toRunnable[UI]: job.onJobException(): " + exception.toString());
        boolean handled = jobRunnable.job.dispatchException(exception);
        SyncService.logger.fine("SyncService.toRunnable[UI]: job.onJobException() handled: " + handled);
        // This runs only when the job did not handle the error. Errors that isRetryable rejects,
        // such as IOException, reach the listener but are not reported.
        if (!handled) {
            if (jobRunnable.job.listener != null) {
                jobRunnable.job.listener.onFailure(exception);
            }
            if (SyncService.isRetryable(exception)) {
                if (jobRunnable.reporter != null) {
                    // SQLite errors go to the database tracker when one exists. Everything else
                    // becomes an error report, or a warning log entry when there is no reporter.
                    if (exception instanceof SQLiteException && jobRunnable.syncTracker != null) {
                        jobRunnable.syncTracker.handle(exception);
                    } else {
                        jobRunnable.reporter.newReport().title("SyncService: " + exception.getClass().getName()).exception(exception).detail(exception.getMessage()).send();
                    }
                } else {
                    SyncService.logger.log(Level.WARNING, "", exception);
                }
            }
        }
    }

    JobExceptionRunnable(JobRunnable jobRunnable, Exception exception) {
        this.jobRunnable = jobRunnable;
        this.exception = exception;
    }

}
