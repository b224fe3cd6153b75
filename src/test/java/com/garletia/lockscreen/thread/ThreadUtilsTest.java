/*
 * Checks two scheduling behaviours of ThreadUtils under Robolectric. A delayed task that is
 * removed before its delay passes is dropped. Tasks handed to the serial queue run in the order
 * they were submitted. Both tests wait on a CountDownLatch with a five-second real-time limit, so
 * a stalled scheduler fails the test instead of hanging it.
 */
package com.garletia.lockscreen.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadUtilsTest {

    @Test
    public void removedScheduledTaskNeverRuns() throws Exception {
        final AtomicBoolean ran = new AtomicBoolean();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                ran.set(true);
            }
        };
        // A second task scheduled 400 ms out counts this latch down. Once it fires, the 200 ms
        // slot of the removed task has passed, so any run of that task would already have set ran.
        final CountDownLatch later = new CountDownLatch(1);
        ThreadUtils.schedule(200, task);
        ThreadUtils.removeScheduledTask(task);
        ThreadUtils.schedule(400, new Runnable() {
            @Override
            public void run() {
                later.countDown();
            }
        });
        assertTrue(later.await(5, TimeUnit.SECONDS));
        assertFalse(ran.get());
    }

    @Test
    public void queueKeepsOrder() throws Exception {
        // The list is synchronized because tasks add to it from a scheduler thread while the test
        // thread reads it after the latch.
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        final CountDownLatch done = new CountDownLatch(20);
        for (int i = 0; i < 20; i++) {
            final int n = i;
            ThreadUtils.scheduleInQueue(new Runnable() {
                @Override
                public void run() {
                    // Yielding on every third task (0, 3, 6, ...) varies the timing, which makes
                    // out-of-order execution across threads easier to see in the recorded order.
                    if (n % 3 == 0) {
                        Thread.yield();
                    }
                    order.add(n);
                    done.countDown();
                }
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        for (int i = 0; i < 20; i++) {
            assertEquals(i, (int) order.get(i));
        }
    }
}
