/*
 * Queues one sync per request through enqueueSync, which stores the start parameter in the work
 * input. doWork turns that parameter back into start params and binds the sync service to start
 * the sync. It then blocks its worker thread until the listener's onCancel reports the outcome.
 */
package com.sylalor.colornote.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.sylalor.colornote.AppHolder;
import com.sylalor.colornote.service.BackgroundSyncLauncher;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import app.sync.job.JobRequest;
import sm.sync.BackgroundSyncListener;

/**
 * Runs one background sync as WorkManager work, for builds that use WorkManager instead of
 * BackgroundSyncService: the same start params, one sync per request.
 */
public class BackgroundSyncWorker extends Worker {

    public BackgroundSyncWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static void enqueueSync(Context context, int startParam) {
        // The key must match the one doWork reads; a missing value falls back to 1 there.
        Data input = new Data.Builder().putInt("START_PARAM", startParam).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(BackgroundSyncWorker.class)
                .setInputData(input)
                .build();
        WorkManager.getInstance(context).enqueue(request);
    }

    /**
     * Waits for the sync: the listener's onCancel comes last on every run. An unsuccessful sync
     * is retried by WorkManager.
     */
    @NonNull
    @Override
    public Result doWork() {
        BackgroundSyncLauncher.SyncStartParams params =
                BackgroundSyncLauncher.getStartParams(getInputData().getInt("START_PARAM", 1));
        if (params == null) {
            // A parameter with no start params fails for good instead of retrying, since a retry
            // would read the same input.
            return Result.failure();
        }
        final CountDownLatch done = new CountDownLatch(1);
        // A one-element array lets the listener, an inner class, hand the outcome back to doWork.
        final boolean[] ok = new boolean[1];
        final BackgroundSyncListener listener = new BackgroundSyncListener(getApplicationContext(), params.background) {
            @Override
            public void onCancel() {
                super.onCancel();
                ok[0] = wasSuccessful();
                done.countDown();
            }
        };
        // A fresh random id makes each run its own job request.
        final JobRequest request = new JobRequest(UUID.randomUUID(), params.name, "BackgroundSyncWorker", params.foreground);
        boolean bound = AppHolder.getInstance(getApplicationContext())
                .bindSyncService(syncService -> syncService.autoSync(request, listener), "BackgroundSyncWorker");
        if (!bound) {
            // When the service cannot be bound, no listener call will come, so the work is retried
            // instead of waiting.
            return Result.retry();
        }
        try {
            done.await();
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the interruption stays visible to WorkManager,
            // and the run is retried.
            Thread.currentThread().interrupt();
            return Result.retry();
        }
        return ok[0] ? Result.success() : Result.retry();
    }
}
