package com.duowan.bbs.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.duowan.Events;
import com.duowan.bbs.event.FavorThreadEvent;
import com.duowan.bbs.event.GetAttentionListEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

/**
 * The forum calls' error paths against the local server: signed out, and offline.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClient2Test {

    private Events events;

    @Before
    public void setUp() {
        LocalServer.start();
        events = Events.record();
    }

    @After
    public void tearDown() {
        events.stop();
        LocalServer.stop();
    }

    @Test
    public void signedOutAsksForLoginAndOfflineGivesTheError() throws Exception {
        ApiClient2.getAttentionList(0);
        GetAttentionListEvent forums = events.next(GetAttentionListEvent.class);
        assertFalse(forums.isSuccess());
        assertTrue(forums.rsp.needLogin());

        Events.cutNetwork();
        ApiClient2.favorThread(1, false);
        FavorThreadEvent favor = events.next(FavorThreadEvent.class);
        assertFalse(favor.isSuccess());
        assertNotNull(favor.e);
    }
}
