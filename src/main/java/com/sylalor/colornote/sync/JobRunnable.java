/*
 * Runs one sync job on the calling background thread. Each listener callback is posted to the UI
 * handler and waited for, so callbacks arrive in order: onFinish, then onResult or the exception
 * handling, then onCancel. Afterwards the optional post processor receives the result, and a
 * SyncJobEnd event is sent with the job's id.
 */
package com.sylalor.colornote.sync;

import android.os.Handler;

import sm.postprocess.PostProcessor;
import sm.log.ErrorReporter;
import app.store.DbErrorReporter;
import sm.sync.EventRegistry;
import sm.sync.EventType;

class JobRunnable implements Runnable {
    final SyncJob job;
    final Handler handler;
    final ErrorReporter reporter;
    final DbErrorReporter syncTracker;
    final PostProcessor postProcessor;
    final EventRegistry eventRegistry;

    @SuppressWarnings("unchecked")
    @Override
    public void run() {
        SyncService.postAndWait(new Runnable() {
            @Override
            public void run() {
                if (job.listener != null) {
                    SyncService.logger.fine("JobListener.onInit");
                    job.listener.onFinish();
                }
            }
        }, handler, "JobListener.onInit");

        Object value = null;

        try {

            // The job itself runs here, off the UI thread; only the listener callbacks are posted.
            value = job.call();

            final Object finalValue = value;// this is for inner class.
            SyncService.postAndWait(new Runnable() {

                @Override
                public void run() {
                    if (job.listener != null) {
                        job.listener.onResult(finalValue);
                    }
                }
            }, handler, "JobListener.onFinished");
        } catch (Exception e) {
            e.printStackTrace();
            SyncService.logger.fine("SyncService.toRunnable: postAndWait to UI onJobException");
            SyncService.postAndWait(new JobExceptionRunnable(this, e), handler, "JobListener.onException");
        } finally {
            SyncService.postAndWait(new Runnable() {
                @Override
                public void run() {
                    if (job.listener != null) {
                        SyncService.logger.fine("JobListener.onFinalize");
                        job.listener.onCancel();
                    }
                }
            }, handler, "JobListener.onFinalize");

            if (postProcessor != null) {
                SyncService.logger.fine("SyncService.toRunnable: run post processor");
                postProcessor.process(value);
            }
            // The event is sent last, after the callbacks above have been posted and waited for.
            eventRegistry.dispatch(EventType.SyncJobEnd, job.jobUuid);
            SyncService.logger.fine("SyncService.toRunnable: exiting");
        }
    }

    JobRunnable(SyncJob job, Handler handler, ErrorReporter reporter, DbErrorReporter syncTracker, PostProcessor postProcessor, EventRegistry eventRegistry) {
        this.job = job;
        this.handler = handler;
        this.reporter = reporter;
        this.syncTracker = syncTracker;
        this.postProcessor = postProcessor;
        this.eventRegistry = eventRegistry;
    }
}
