/*
 * When the job runs, it starts KeyguardService, touches the BroadcastManager singleton and reports
 * the work as finished.
 */
package com.garletia.zzzz.daemon;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.garletia.zzzz.broadcast.BroadcastManager;

/** The periodic job: brings KeyguardService and the screen receivers back. */
public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        // startService can throw, for example when background starts are restricted. The error is
        // only printed, so the BroadcastManager step still runs.
        try {
            startService(new Intent(this, KeyguardService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
        BroadcastManager.getInstance();
        // false means no work goes on after return.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
