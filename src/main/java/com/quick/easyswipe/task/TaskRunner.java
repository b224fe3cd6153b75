/*
 * Static front for one lazily created, process-wide TaskScheduler (8 core and 10 maximum pool
 * threads, 8 scheduled threads), built by double-checked locking on a volatile field on the first
 * call from any thread.
 */
package com.quick.easyswipe.task;

public class TaskRunner {
	
	private static volatile TaskScheduler scheduler = null;
	
	private static TaskScheduler getScheduler(){
		if(null == scheduler){
			synchronized (TaskRunner.class) {
				if(null == scheduler){
					// Creating the scheduler also starts its queue thread.
					scheduler = new TaskScheduler(8, 10, 8);
				}
			}
		}
		return scheduler;
	}
	
	/**
	 * 在主线程运行
	 * 
	 * @param runnable
	 */
    public static void runOnUiThread(Runnable runnable){
		getScheduler().runTaskOnUiThread(runnable);
	}
	
	/**
	 * 延迟指定时间运行
	 * 
	 * @param delayMillis 延迟毫秒
	 * @param runnable
	 */
    public static void schedule(long delayMillis, Runnable runnable){
		getScheduler().scheduleTask(delayMillis, runnable);
	}
	
	/**
	 * 在主线程延迟指定时间运行
	 * 
	 * @param delayMillis 延迟毫秒
	 * @param runnable
	 */
    public static void scheduleTaskOnUiThread(long delayMillis, Runnable runnable){
		getScheduler().scheduleTaskOnUiThread(delayMillis, runnable);
	}
}
