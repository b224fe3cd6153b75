/*
 * Worker thread that blocks on an internal FIFO queue and runs each Runnable it takes, one at a
 * time, on this thread. The first non-Runnable item ends the loop and the thread; an interrupt is
 * logged and waiting resumes.
 */
package com.quick.easyswipe.task;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TaskQueueThread extends Thread {
	private BlockingQueue<Object> queue = new LinkedBlockingQueue<Object>();
	
	public TaskQueueThread(){
	}
	
	public TaskQueueThread(String threadName) {
		this();
		this.setName(threadName);
	}
	
	/**
	 * 阻塞式执行Runnable，只要有线程调用TaskQueueThread，则run方法中就会阻塞展开run方法所在线程，阻塞方式采用LinkedBlockingQueue
	 */
	@Override
	public void run(){
		while(true){
			try{
				Object object = queue.take();
				if(object instanceof Runnable){
					((Runnable)object).run();
				}else{
					break;
				}
			}catch(InterruptedException ie){
				Log.e("error", "message" + ie.toString());
			}
		}
	}
}
