package com.garletia.lockscreen.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The app's threads: one ordered queue, a background pool, delayed tasks and the UI thread. */
public final class ThreadUtils {

    private static TaskQueueThread queueThread;
    private static ThreadPoolExecutor pool;
    private static ScheduledThreadPoolExecutor scheduler;
    private static Handler mainHandler;
    private static final Map<Runnable, ScheduledFuture<?>> scheduled = new ConcurrentHashMap<>();

    private ThreadUtils() {
    }

    private static synchronized void init() {
        if (queueThread == null) {
            queueThread = new TaskQueueThread("ThreadUtils-queue");
            queueThread.start();
            pool = new ThreadPoolExecutor(2, 8, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                    new PoolThreadFactory(Thread.MIN_PRIORITY));
            scheduler = new ScheduledThreadPoolExecutor(1, new PoolThreadFactory(Thread.MIN_PRIORITY));
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /** Runs the tasks one after another, in the order given, on one thread. */
    public static void scheduleInQueue(Runnable r) {
        init();
        queueThread.scheduleTask(r);
    }

    public static void run(Runnable r) {
        init();
        pool.execute(r);
    }

    public static void runOnUiThread(Runnable r) {
        init();
        mainHandler.post(r);
    }

    public static void scheduleTaskOnUiThread(long delayMs, Runnable r) {
        init();
        mainHandler.postDelayed(r, delayMs);
    }

    /** Runs r in the background after delayMs, unless removeScheduledTask(r) comes first. */
    public static void schedule(long delayMs, final Runnable r) {
        init();
        scheduled.put(r, scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                scheduled.remove(r);
                r.run();
            }
        }, delayMs, TimeUnit.MILLISECONDS));
    }

    /** Cancels r where it still waits; a task already running goes on. */
    public static void removeScheduledTask(Runnable r) {
        init();
        ScheduledFuture<?> future = scheduled.remove(r);
        if (future != null) {
            future.cancel(false);
        }
        pool.remove(r);
        mainHandler.removeCallbacks(r);
    }
}
