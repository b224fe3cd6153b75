/*
 * Thread factory naming threads app-global-pool-N-thread-M, with N counting factories in the
 * process and M counting this factory's threads, both from 1. Each thread is non-daemon, joins the
 * security manager's group or else the creator's, and gets the priority given.
 */
package com.quick.easyswipe.task;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
	private static final AtomicInteger poolCount = new AtomicInteger(1);
	private final ThreadGroup group;
	private final String namePrefix;
	private final AtomicInteger threadCount = new AtomicInteger(1);
	private int priority = Thread.NORM_PRIORITY;
	
	public NamedThreadFactory(int priority){
		this.priority = priority;
		SecurityManager s = System.getSecurityManager();
		group = (null != s) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
		namePrefix = "app-global-pool-" + poolCount.getAndIncrement() + "-thread-";
	}
	
	@Override
	public Thread newThread(Runnable r){
		Thread t = new Thread(group, r, namePrefix + threadCount.getAndIncrement(), 0);
		if(t.isDaemon()){
			t.setDaemon(false);
		}
		t.setPriority(priority);
		return t;
	}
}
