/*
 * Checks that EventUtil delivers a posted MessageEvent only to subscribers that are registered.
 * Three subscribers cover the cases: one stays registered, one registers and then unregisters, and
 * one never registers. Each one records the codes its @Subscribe method receives.
 */
package com.jaldedex.libmodule.event;

import com.prinolor.android.teamie.AppTestBase;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EventUtilTest extends AppTestBase {
    public static class Subscriber {
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void onMessage(MessageEvent<Integer> event) {
            codes.add(event.getCode());
        }
    }

    @Test
    public void aPostedMessageReachesRegisteredSubscribersOnly() {
        Subscriber registered = new Subscriber(), left = new Subscriber(), never = new Subscriber();
        EventUtil.getInstance().register(registered);
        EventUtil.getInstance().register(left);
        EventUtil.getInstance().unRegister(left);
        // The codes are checked right after sending, with no looper run in between, so the post
        // must reach onMessage on the posting thread.
        EventUtil.getInstance().sendMsg(new MessageEvent<>(205));
        assertEquals(Collections.singletonList(205), registered.codes);
        assertTrue(left.codes.isEmpty() && never.codes.isEmpty());
    }
}
