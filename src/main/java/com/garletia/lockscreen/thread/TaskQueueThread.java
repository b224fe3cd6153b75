package com.garletia.lockscreen.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs queued tasks one at a time on this single thread, in the order scheduleTask adds them;
 * take() blocks while the queue is empty.
 */
public class TaskQueueThread extends Thread {
    private BlockingQueue<Object> taskQueue = new LinkedBlockingQueue<>();

    public TaskQueueThread() {

    }

    public TaskQueueThread(String name) {
        this();
        setName(name);
    }

    @Override
    public void run() {
        while (true) {
            try {
                // An interrupt while waiting is swallowed and the loop goes back to take(), so
                // interrupting does not end the thread.
                Object taskObj = taskQueue.take();
                if (taskObj instanceof Runnable) {
                    ((Runnable) taskObj).run();
                } else {
                    // sentinel -> exit
                    break;
                }
            } catch (InterruptedException e) {
            }
        }
    }

    public void scheduleTask(Runnable runnable) {
        taskQueue.add(runnable);
    }
}
