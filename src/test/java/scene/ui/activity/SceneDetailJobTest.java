/*
 * Opens the detail screen for a user scene while the server answers the sub-scene request with one
 * "or" group. The test checks the label the first list row shows, then clicks the status image
 * twice. Each click is confirmed first by the recorded start or stop request and then by the
 * resource the image was created from. SceneServer.await is used throughout because responses
 * arrive off the main thread.
 */
package scene.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calsalio.hisap.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import scene.SceneServer;
import scene.SceneTestApp;
import scene.model.UserSceneBean;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail page of a user scene loads its sub-scenes, and its switch starts and stops
 * the scene on the cloud.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SceneTestApp.class)
public class SceneDetailJobTest {

    private SceneServer cloud;

    @Before
    public void setUp() throws Exception {
        // Started before any activity is built, so the host and the rebuilt API instance already
        // point at this server.
        cloud = new SceneServer().start();
    }

    @After
    public void tearDown() throws Exception {
        cloud.shutdown();
    }

    @Test
    public void userSceneShowsSubScenesAndSwitchStartsThenStops() throws Exception {
        // Registered before the activity is created, so its first sub-scene request already finds
        // this answer.
        cloud.answers.put("/v1/app/expert/userScene/getUserSubScene/v1.3", "{\"code\":0,\"data\":[{\"subSceneIndex\":0,"
                + "\"logicalExpression\":\"or\",\"userConditionInstances\":[{\"conditionOptionName\":\"Air\","
                + "\"conditionName\":\"Temperature\",\"operatorName\":\">\",\"conditionValueName\":\"26\",\"unitCode\":\"C\"}],"
                + "\"userActionses\":[{\"deviceId\":\"d1\",\"deviceName\":\"Fan\",\"delayTime\":65,"
                + "\"userActionsItems\":[{\"deviceFunctionName\":\"Power\",\"functionParamName\":\"On\"}]}]}]}");
        // The test expects the first click on a scene with runStatus 0 to call start.
        UserSceneBean scene = new com.google.gson.Gson().fromJson(
                "{\"userSceneId\":7,\"sceneName\":\"Evening\",\"runStatus\":0,\"validity\":1}", UserSceneBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SceneDetailActivity.class)
                .putExtra("userSceneBean", scene).putExtra("isUserScene", true);
        // setup() drives the activity through create, start, resume and visible.
        SceneDetailActivity activity = Robolectric.buildActivity(SceneDetailActivity.class, intent).setup().get();
        // the layer under the status bar takes the colour the resource names (transparent), not its id
        assertEquals(0, ((android.graphics.drawable.ColorDrawable) activity.findViewById(R.id.base_content_view).getBackground()).getColor());

        RecyclerView list = activity.findViewById(R.id.list_scene_detail);
        // One element in the answer's data array gives exactly one list item.
        SceneServer.await(() -> list.getAdapter().getItemCount() == 1);
        // AT_MOST lets the list wrap its content. getChildAt(0) only returns a row after this
        // measure and layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 5000);
        View sub = list.getChildAt(0);
        // The label expected for the "or" expression, compared literally.
        assertEquals("满足任一条件时", ((TextView) sub.findViewById(R.id.tv_scene_condition)).getText().toString());

        View status = activity.findViewById(R.id.iv_scene_status);
        status.performClick();
        SceneServer.await(() -> cloud.last("/v1/app/expert/userScene/start/v1.1") != null);
        // The bean's userSceneId 7 arrives as the string "7" in the recorded parameters.
        assertEquals("7", cloud.last("/v1/app/expert/userScene/start/v1.1").get("userSceneId"));
        // Waits for the image to switch to the open resource after the start response has been
        // handled.
        SceneServer.await(() -> R.mipmap.ic_scene_detail_open == shadowOf(((android.widget.ImageView) status).getDrawable()).getCreatedFromResId());

        // The second click is expected to send stop, now that the scene is running.
        status.performClick();
        SceneServer.await(() -> cloud.last("/v1/app/expert/userScene/stop/v1.1") != null);
        SceneServer.await(() -> R.mipmap.ic_scene_detail_close == shadowOf(((android.widget.ImageView) status).getDrawable()).getCreatedFromResId());
    }
}
