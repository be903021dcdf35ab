/*
 * Checks TickTimer's schedule on the main looper, with the paused looper clock advanced by
 * idleFor. It also checks how stop differs from pause: stop drops the listeners while pause keeps
 * them. A listener may remove itself or pause the timer from inside onTick.
 */
package com.renvivel.mgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TickTimerTest {

    @Test
    public void ticksArriveOnTheMainLooperUntilStop() {
        final List<Thread> threads = new ArrayList<>();
        TickTimer timer = new TickTimer(100);
        timer.addListener(new TickTimer.TickListener() {
            @Override
            public void onTick() {
                threads.add(Thread.currentThread());
            }
        });
        timer.start();
        // With a 100 ms period, 250 ms of virtual time covers ticks at 0, 100 and 200 ms, because
        // the first tick arrives as soon as start is called.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(3, threads.size()); // at 0, 100 and 200 ms
        // Listeners run on the main looper's thread.
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));

        timer.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, threads.size());
        // stop dropped the listener, so a new start ticks nobody
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals(3, threads.size());
    }

    @Test
    public void pauseKeepsListenersAndOneMayRemoveItselfInsideOnTick() {
        final int[] counts = new int[2];
        final TickTimer timer = new TickTimer(100);
        timer.addListener(new TickTimer.TickListener() {
            @Override
            public void onTick() {
                counts[0]++;
                timer.removeListener(this);
            }
        });
        TickTimer.TickListener second = new TickTimer.TickListener() {
            @Override
            public void onTick() {
                counts[1]++;
            }
        };
        timer.addListener(second);
        timer.addListener(second); // added once only
        timer.start();
        // 150 ms gives ticks at 0 and 100 ms. The first listener removes itself during its first
        // onTick and so counts 1, while second counts 2; adding second twice registered it only
        // once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // pause stops further ticks but keeps second registered.
        timer.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, counts[0]);
        assertEquals(2, counts[1]);

        // A restart ticks at once, so idle() alone, with no time advanced, delivers a third call
        // to second.
        timer.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, counts[1]);
        timer.stop();
    }

    @Test
    public void pauseInsideOnTickStopsTheTicks() {
        final int[] ticks = new int[1];
        final TickTimer timer = new TickTimer(100);
        timer.addListener(new TickTimer.TickListener() {
            @Override
            public void onTick() {
                ticks[0]++;
                // Pausing from inside onTick must cancel the tick already scheduled, so 500 ms
                // brings only the first tick.
                timer.pause();
            }
        });
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, ticks[0]);
    }
}
