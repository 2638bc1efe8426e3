package scene;

import android.view.View;

import com.calsalio.hetloginbizsdk.AccountCloud;
import com.calsalio.hisap.R;
import com.calsalio.hisap.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cloud.CloudServer;

import static org.junit.Assert.assertEquals;

/**
 * The scene home (IntelligentSceneFragment on the main screen) lists the recommended and
 * the user's scenes; a user scene is started and pinned from its row; adapting a recommended one
 * that needs devices the user lacks shows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SceneTestApp.class)
public class IntelligentSceneJobTest {

    private SceneServer cloud;
    private CloudServer account;

    @Before
    public void setUp() throws Exception {
        // the account side of the main screen (login SDK, user tables) as the app's own tests set it up
        account = AccountCloud.start();
        cloud = new SceneServer().start();
        cloud.answers.put("/v1/app/customization/scene/systemScene/list", "{\"code\":0,\"data\":[{\"sceneId\":3,\"sceneName\":\"Sleep\",\"heatRate\":9}]}");
        cloud.answers.put("/v1/app/expert/userScene/sceneDevices/v1.1", "{\"code\":0,\"data\":[{\"deviceTypeName\":\"Lamp\"}]}");
        cloud.answers.put("/v1/app/customization/userScene/userSceneList/v1.1", "{\"code\":0,\"data\":{\"list\":[{\"userSceneId\":7,"
                + "\"sceneName\":\"Evening\",\"runStatus\":0,\"validity\":1,\"topSign\":0}],\"pager\":{\"totalRows\":1,\"hasNextPage\":false}}}");
    }

    @After
    public void tearDown() throws Exception {
        cloud.shutdown();
        AccountCloud.stop(account);
    }

    @Test
    public void userSceneRowStartsAndPinsAndAdaptingAsksForMissingDevices() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = main.getWindow().getDecorView();
        android.support.v7.widget.RecyclerView mine = main.findViewById(R.id.list_my_scene);
        SceneServer.await(() -> SceneServer.row(mine, "Evening") != null && SceneServer.findText(root, "Sleep") != null);

        SceneServer.findRow(mine, "Evening").findViewById(R.id.ll_scene_right).performClick();
        SceneServer.await(() -> cloud.last("/v1/app/expert/userScene/start/v1.1") != null);
        assertEquals("7", cloud.last("/v1/app/expert/userScene/start/v1.1").get("userSceneId"));

        SceneServer.findRow(mine, "Evening").findViewById(R.id.tv_set_top).performClick();
        SceneServer.await(() -> cloud.last("/v1/app/customization/userScene/userSceneTopOperate") != null);
        assertEquals("1", cloud.last("/v1/app/customization/userScene/userSceneTopOperate").get("type"));

        // adapting a recommended scene whose devices the user lacks opens the missing-device dialog
        cloud.answers.put("/v1/app/expert/userScene/sceneAdaptation/v1.2", "{\"code\":103003025,\"msg\":\"devices missing\"}");
        SceneServer.findRow(root, "Sleep").findViewById(R.id.ll_start).performClick();
        SceneServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.list_missing_device) != null);
        assertEquals("3", cloud.last("/v1/app/expert/userScene/sceneAdaptation/v1.2").get("sceneId"));
        android.support.v7.widget.RecyclerView missing = ShadowDialog.getLatestDialog().findViewById(R.id.list_missing_device);
        assertEquals(1, missing.getAdapter().getItemCount());
    }
}
