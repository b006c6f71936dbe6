/*
 * Checks the default Bus in main mode. Events posted from the test thread and from a worker thread
 * reach a registered receiver only once the main looper runs, in posting order and on the main
 * looper's thread. An event still queued when its receiver unregisters is dropped.
 */
package com.bradalin.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradalin.gamesdk.framework.xbus.Bus;
import com.bradalin.gamesdk.framework.xbus.annotation.BusReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusTest {

    /**
     * Records each event's name and the thread it ran on, so the test can check both order and
     * thread.
     */
    public static class Receiver {
        final List<String> got = new ArrayList<>();
        final List<Thread> threads = new ArrayList<>();

        @BusReceiver(mode = Bus.EventMode.Main)
        public void onEvent(NamedParams event) {
            got.add(event.getName());
            threads.add(Thread.currentThread());
        }
    }

    @Test
    public void mainModeDeliversOnMainThreadInPostingOrderUntilUnregistered() throws Exception {
        Receiver receiver = new Receiver();
        Bus.getDefault().register(receiver);
        Bus.getDefault().post(NamedParams.of("a", null));
        Thread worker = new Thread(() -> {
            Bus.getDefault().post(NamedParams.of("b", null));
            Bus.getDefault().post(NamedParams.of("c", null));
        });
        worker.start();
        worker.join();
        // Even "a", posted on the main looper's thread, has not arrived yet: main-mode delivery is
        // queued, not run inline.
        assertEquals(0, receiver.got.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("a", "b", "c"), receiver.got);
        for (Thread t : receiver.threads) {
            assertSame(Looper.getMainLooper().getThread(), t);
        }
        Bus.getDefault().post(NamedParams.of("d", null));
        // "d" is queued, but unregister comes before the looper runs, so the count stays at three.
        Bus.getDefault().unregister(receiver);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, receiver.got.size());
    }
}
