/*
 * Declares an activity, presenter and model linked only through type arguments. It checks that
 * BaseActivity creates the presenter and model from them and links them to the activity and to
 * each other. It also checks that onStart runs once during setup, and that a loginout bus event
 * reaches onLoginoutListener once the main looper runs. On destroy, the presenter must be told and
 * the activity must no longer be ActivityManager's current one.
 */
package com.calsalio.basic.base;

import android.os.Looper;

import com.calsalio.basic.utils.ActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import retrofit2.http.GET;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    interface PingService {
        @GET("ping")
        retrofit2.Call<String> ping();
    }

    /**
     * Has no members; the test shows it is still created and given the activity.
     */
    public static class PingModel extends BaseRetrofit<PingService> {
    }

    public static class PingPresenter extends BasePresenter<PingModel, PingActivity> {
        /**
         * Counts onStart calls; setup must make exactly one.
         */
        int started;
        boolean destroyed;

        @Override
        public void onStart() {
            started++;
        }

        @Override
        public void onDestroy() {
            // super runs first so the base presenter's cleanup happens before the flag is set.
            super.onDestroy();
            destroyed = true;
        }
    }

    public static class PingActivity extends BaseActivity<PingPresenter, PingModel> {
        String loginout;
        boolean viewReady;

        @Override
        public int getLayoutId() {
            // A platform layout that contains text1, so initView can tell that the content view
            // was set before it ran.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void initView() {
            // The presenter's view must already be this activity by the time initView runs.
            viewReady = findViewById(android.R.id.text1) != null && mPresenter.mView == this;
        }

        @Override
        protected void onLoginoutListener(String msg) {
            loginout = msg;
        }
    }

    @Test
    public void presenterAndModelAreMadeFromTypeArgumentsAndLogoutReachesTheScreen() {
        ActivityController<PingActivity> controller = Robolectric.buildActivity(PingActivity.class).setup();
        PingActivity activity = controller.get();

        assertTrue(activity.viewReady);
        assertSame(activity.mModel, activity.mPresenter.mModel);
        assertSame(activity, activity.mPresenter.getActivity());
        assertSame(activity, activity.mModel.activity);
        assertEquals(1, activity.mPresenter.started);
        assertSame(activity, ActivityManager.getInstance().currentActivity());

        RxBus.getInstance().post("loginout", "kicked");
        // The bus delivers on the main looper, so the message arrives only after idling it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("kicked", activity.loginout);

        // Destroying through the controller runs pause and stop first, as on a device.
        controller.pause().stop().destroy();
        assertTrue(activity.mPresenter.destroyed);
        assertNotSame(activity, ActivityManager.getInstance().currentActivity());
    }
}
