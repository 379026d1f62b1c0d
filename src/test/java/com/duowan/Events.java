package com.duowan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import de.greenrobot.event.EventBus;

import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;

import server.LocalServer;

/**
 * Test support: records what the app posts on the default EventBus and runs the main looper until
 * the expected result came back from the network threads. As a rule, it runs the local server and
 * records around each test.
 */
public class Events extends ExternalResource {

    public interface Condition {
        boolean done();
    }

    private final ArrayList<Object> events = new ArrayList<Object>();

    /** Records every event posted from now on (EventBus delivers each one to Object subscribers). */
    public static Events record() {
        Events events = new Events();
        EventBus.getDefault().register(events);
        return events;
    }

    /** A rule: the local server runs and the events are recorded from the start of each test. */
    public static Events aroundLocalServer() {
        return new Events();
    }

    @Override
    protected void before() {
        LocalServer.start();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void after() {
        stop();
        LocalServer.stop();
    }

    public void onEventMainThread(Object event) {
        events.add(event);
    }

    public void stop() {
        EventBus.getDefault().unregister(this);
    }

    /** Waits for the next event of the type and takes it off the record. */
    public <T> T next(final Class<T> type) {
        until(new Condition() {
            @Override
            public boolean done() {
                return find(type) != null;
            }
        });
        T event = find(type);
        events.remove(event);
        return event;
    }

    private <T> T find(Class<T> type) {
        for (Object event : events) {
            if (type.isInstance(event)) {
                return type.cast(event);
            }
        }
        return null;
    }

    public static void until(Condition condition) {
        until(condition, 15000);
    }

    /** Runs the main looper until the condition holds; fails after timeoutMs. */
    public static void until(Condition condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.done()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs the main looper and its clock, 100 ms a round, until the condition holds (150 rounds at
     * most); network replies come meanwhile.
     */
    public static void advanceUntil(Condition condition) {
        for (int i = 0; i < 150 && !condition.done(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.done());
    }

    /** Points the proxy setting at a closed port, so the next requests fail as with no network. */
    public static void cutNetwork() throws IOException {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        System.setProperty("http.proxyPort", String.valueOf(port));
    }
}
