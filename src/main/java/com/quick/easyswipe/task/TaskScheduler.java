/*
 * Runs work on the UI thread through a main-looper Handler, immediately or after a delay, and off
 * it after a delay through a ScheduledThreadPoolExecutor; it also sets up a general thread pool
 * and starts a TaskQueueThread. Every posting method ignores a null runnable.
 */
package com.quick.easyswipe.task;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskScheduler {
	private static final Long KEEP_ALIVE_SECONDS = 60L;
	private ExecutorService executor;
	private ScheduledThreadPoolExecutor scheduledExecutor;
	private Handler mainHandler;
	
	private Map<Integer, Object> cache = new HashMap<Integer, Object>();
	private Object lock = new Object();
	
	private TaskQueueThread looperThread;
	
	public TaskScheduler(int corePoolSize, int maxPoolSize, int scheduledCoreSize){
		// Pool threads above the core count exit after 60 idle seconds, and all pool threads run
		// at minimum priority.
		executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(Thread.MIN_PRIORITY));
		if(scheduledCoreSize > 0){
			scheduledExecutor = new ScheduledThreadPoolExecutor(scheduledCoreSize);
		}
		// Bound to the main Looper, so posted work runs on the UI thread whichever thread posts
		// it.
		mainHandler =  new Handler(Looper.getMainLooper());
		looperThread = new TaskQueueThread(TaskRunner.class.getName());
		looperThread.start();
	}
	
	public void runTaskOnUiThread(Runnable runnable){
		if(null != runnable){
			mainHandler.post(runnable);
		}
	}
	
	public void scheduleTask(long delayMillis, Runnable runnable){
		if(null != runnable){
			scheduledExecutor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
		}
	}
	
	public void scheduleTaskOnUiThread(long delayMillis, Runnable runnable){
		if(null != runnable){
			mainHandler.postDelayed(runnable, delayMillis);
		}
	}
}
