/*
 * Starts MainActivity with a CloudServer running but no user signed in, then taps the Find and My
 * radio buttons in turn. After each tap it checks which fragment is visible, and finally taps the
 * My settings row and expects HetLoginActivity to start. visible scans every fragment in the
 * support fragment manager for one of the given class that is visible. A fragment that is still
 * added but hidden therefore counts as not shown.
 */
package com.calsalio.hisap;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.calsalio.hetloginbizsdk.AccountCloud;
import com.calsalio.hetloginuisdk.ui.activity.HetLoginActivity;
import com.calsalio.hisap.ui.activity.MainActivity;
import com.calsalio.hisap.ui.fragment.FindFragment;
import com.calsalio.hisap.ui.fragment.MyFragment;
import com.calsalio.hisap.ui.fragment.SmartFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cloud.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's tabs show Smart, Find and My; the My menu sends a signed-out user to login.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsJobTest {
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = AccountCloud.start();
    }

    @After
    public void tearDown() {
        AccountCloud.stop(cloud);
    }

    @Test
    public void tabsSwitchFragmentsAndMyMenuAsksForLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the posted fragment transactions. Without it, the fragment
        // for the chosen tab would not be visible yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(main, SmartFragment.class));

        main.findViewById(R.id.rb_find).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(main, FindFragment.class));
        assertTrue(!visible(main, SmartFragment.class));

        main.findViewById(R.id.rb_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(visible(main, MyFragment.class));
        // The queue of started activities is emptied so that the next assertion sees only what the
        // settings click starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what the screen started on its own
        }
        // setUp never logs in, so this click comes from a signed-out user and is expected to lead
        // to login.
        main.findViewById(R.id.rl_my_setting).performClick();
        assertEquals(HetLoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns true as soon as one matching fragment is visible. It returns false when the manager
     * holds no fragment of that class or none of them is visible.
     */
    private static boolean visible(MainActivity main, Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return true;
            }
        }
        return false;
    }
}
