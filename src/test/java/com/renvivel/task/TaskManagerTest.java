/*
 * Checks that TaskManager runs TaskSpecs on a cached thread pool and reports each stage to a
 * TaskCallback, which records it as text in a shared events list. Results are posted to the main
 * looper, so awaitMain has to idle that looper while it polls the list. The tests cover the order
 * of a submitted batch and cancelling a running task by its TaskKey.
 */
package com.renvivel.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final TaskManager manager = new TaskManager(pool);
    /**
     * A synchronized list, because callbacks add to it from pool threads as well as the main
     * thread.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private TaskCallback<TaskResponse<String>> recordingCallback() {
        return new TaskCallback<TaskResponse<String>>() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onBackgroundResult(TaskResponse<String> result) {
                // The text gets "on main" added when running on the main looper. The expected list
                // has no such suffix, so the background result is delivered off the main thread.
                events.add("background " + result.getResult()
                        + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
            }

            @Override
            public void onSuccess(TaskResponse<String> result) {
                events.add("success " + result.getResult());
            }

            @Override
            public void onCancelled(TaskResponse<String> result) {
                events.add("cancelled");
            }
        };
    }

    /**
     * Polls up to 200 times at 10 ms intervals, about 2 s in all, idling the main looper each
     * round so posted callbacks run. It returns early once count events exist.
     */
    private void awaitMain(int count) throws InterruptedException {
        for (int i = 0; i < 200 && events.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void resultOfEachQueuedTaskIsDeliveredInOrder() throws Exception {
        final Thread main = Thread.currentThread();
        TaskLoader<TaskParam, String> loader = new TaskLoader<TaskParam, String>() {
            @Override
            public TaskResponse<String> load(TaskParam param, ProgressListener progressListener) {
                // load runs on a pool thread, not on the test thread.
                assertNotSame(main, Thread.currentThread());
                return new TaskResponse<String>().setResult("done");
            }
        };
        List<TaskSpec> specs = new ArrayList<>();
        specs.add(new TaskSpec(loader, new TaskParam(), recordingCallback()));
        specs.add(new TaskSpec(loader, new TaskParam(), recordingCallback()));
        // Two specs share one key. The expected list shows the second starting only after the
        // first has succeeded, so a batch runs one task after another.
        manager.submit(specs, new TaskKey());
        awaitMain(6);
        assertEquals(java.util.Arrays.asList("start", "background done", "success done",
                "start", "background done", "success done"), events);
    }

    @Test
    public void cancelStopsATaskThatIsAlreadyRunning() throws Exception {
        final CountDownLatch running = new CountDownLatch(1);
        final CountDownLatch interrupted = new CountDownLatch(1);
        TaskLoader<TaskParam, String> loader = new TaskLoader<TaskParam, String>() {
            @Override
            public TaskResponse<String> load(TaskParam param, ProgressListener progressListener) {
                running.countDown();
                try {
                    // A sleep long enough that only an interrupt from cancel can end it within the
                    // test's waits.
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                    interrupted.countDown();
                }
                return new TaskResponse<String>().setResult("late");
            }
        };
        TaskKey key = new TaskKey();
        manager.submitSingle(new TaskSpec(loader, new TaskParam(), recordingCallback()), key);
        assertTrue(running.await(5, TimeUnit.SECONDS));

        // cancel returns true for a key whose task is running, and it interrupts that task's
        // thread.
        assertTrue(manager.cancel(key));
        assertTrue(interrupted.await(5, TimeUnit.SECONDS));
        awaitMain(3);
        assertTrue(events.contains("cancelled"));
        // The late result returned after the interrupt must not reach onSuccess; onCancelled is
        // called instead.
        assertFalse(events.contains("success late"));

        // A null key or an unknown key makes cancel return false.
        assertFalse(manager.cancel(null));
        assertFalse(manager.cancel(new TaskKey()));
    }
}
