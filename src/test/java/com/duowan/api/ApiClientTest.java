/*
 * Loads page 1 of video list "12" online, cuts the network, then asks twice more: with the third
 * argument true the cached page arrives, whose first video is 3005; with it false the load fails
 * and carries its exception.
 */
package com.duowan.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.duowan.Events;
import com.duowan.api.event.GetVideoListEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ApiClient's cache against the local server: offline, a cached page still comes and a fresh load
 * fails with the error.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    @Rule
    public final Events events = Events.aroundLocalServer();

    @Test
    public void offlineTheCachedPageStillComesButAFreshLoadFails() throws Exception {
        // This first online load fills the cache that the offline calls read.
        ApiClient.getVideoList("12", 1, false);
        assertTrue(events.next(GetVideoListEvent.class).isSuccess());
        Events.cutNetwork();

        ApiClient.getVideoList("12", 1, true);
        assertEquals("3005", events.next(GetVideoListEvent.class).rsp.data.videos.get(0).vid);
        ApiClient.getVideoList("12", 1, false);
        GetVideoListEvent failed = events.next(GetVideoListEvent.class);
        assertFalse(failed.isSuccess());
        assertNotNull(failed.e);
    }
}
