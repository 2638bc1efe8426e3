/*
 * Checks ACache expiry: an entry saved with a time limit is gone once the limit has passed, while
 * one saved without a limit remains readable, also through a new ACache.get for the same name.
 */
package com.calsalio.basic.utils;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ACacheTest {

    @Test
    public void entryWithSaveTimeExpiresOthersStay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ACache cache = ACache.get(app, "test");
        cache.put("keep", "kept");
        // The third argument sets a one-second lifetime, so the entry is still readable straight
        // away.
        cache.put("short", "soon gone", 1);
        assertEquals("soon gone", cache.getAsString("short"));

        // Sleeps just past the one-second lifetime.
        Thread.sleep(1100);

        assertNull(cache.getAsString("short"));
        assertNull(cache.getAsObject("short"));
        // The entry saved without a lifetime survives and is read back through a fresh get with
        // the same name.
        assertEquals("kept", ACache.get(app, "test").getAsString("keep"));
    }
}
