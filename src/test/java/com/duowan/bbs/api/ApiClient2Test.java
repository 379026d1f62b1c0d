/*
 * Exercises two failure paths of the forum client: a call made while signed out gives a failed
 * event whose response asks for login, and a call made after the network is cut gives a failed
 * event carrying an exception in e.
 */
package com.duowan.bbs.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.duowan.Events;
import com.duowan.bbs.event.FavorThreadEvent;
import com.duowan.bbs.event.GetAttentionListEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The forum calls' error paths against the local server: signed out, and offline.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClient2Test {

    @Rule
    public final Events events = Events.aroundLocalServer();

    @Test
    public void signedOutAsksForLoginAndOfflineGivesTheError() throws Exception {
        ApiClient2.getAttentionList(0);
        GetAttentionListEvent forums = events.next(GetAttentionListEvent.class);
        assertFalse(forums.isSuccess());
        assertTrue(forums.rsp.needLogin());

        // From here on calls cannot reach the server, so the failure is checked through the
        // exception e rather than through a response.
        Events.cutNetwork();
        ApiClient2.favorThread(1, false);
        FavorThreadEvent favor = events.next(FavorThreadEvent.class);
        assertFalse(favor.isSuccess());
        assertNotNull(favor.e);
    }
}
