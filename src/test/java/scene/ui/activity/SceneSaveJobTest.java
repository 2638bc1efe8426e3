/*
 * Walks the scene edit chain under Robolectric while setUp supplies the canned condition, device,
 * function and sub-scene lists. A screen started for a result is built by hand from the intent its
 * parent recorded (child). Its result is then delivered to the parent with returnResult, so each
 * child must set its result before that call. One test builds a scene through the pickers and
 * checks the three save requests. The others check deleting a stored action, the dialog for a
 * range operator, and the name screen's result and editing limit.
 */
package scene.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calsalio.hisap.R;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import scene.SceneServer;
import scene.SceneTestApp;
import scene.model.UserSceneBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A scene gets a timing condition and a device action through the screens of the edit
 * chain, and "完成" saves them on the cloud step by step; the name step takes a plain name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SceneTestApp.class)
public class SceneSaveJobTest {

    private SceneServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new SceneServer().start();
        // Shared answers for every test; a test overrides one by putting the same path again.
        cloud.answers.put("/v1/app/expert/scene/condition/userConditionList/v1.1", "{\"code\":0,\"data\":[{\"conditionTypeKey\":\"TIMMING\","
                + "\"conditionTypeName\":\"Timing\",\"conditions\":[{\"conditionId\":30,\"conditionName\":\"Timer\"}]}]}");
        cloud.answers.put("/v1/app/expert/userScene/actions/inDeviceList/v1.1", "{\"code\":0,\"data\":[{\"deviceId\":\"d1\",\"deviceName\":\"Fan\"}]}");
        cloud.answers.put("/v1/app/expert/userScene/actions/deviceFunctionList/v1.1", "{\"code\":0,\"data\":[{\"deviceFunctionId\":5,"
                + "\"deviceFunctioinName\":\"Power\",\"paramStyleId\":2,\"configDataField\":\"power\",\"functionParams\":["
                + "{\"functionParamId\":8,\"functionParamName\":\"On\",\"functionParamValue\":\"1\"}]}]}");
        // An empty data array, so the edit screen starts from a scene without sub-scenes.
        cloud.answers.put("/v1/app/expert/userScene/getUserSubScene/v1.3", "{\"code\":0,\"data\":[]}");
    }

    @After
    public void tearDown() throws Exception {
        cloud.shutdown();
    }

    /** Runs the activity that parent started for a result, and hands its result back. */
    private <T extends Activity> T child(Activity parent, Class<T> cls) {
        // Removes the recorded start, so each start can be taken only once. If nothing was
        // started, started is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(cls.getName(), started.intent.getComponent().getClassName());
        // Built with the parent's recorded intent, so the extras the parent put in reach the
        // child.
        return Robolectric.buildActivity(cls, started.intent).setup().get();
    }

    private void returnResult(Activity parent, Activity child) {
        ShadowActivity c = shadowOf(child);
        // The child's own intent names the started-for-result request being answered. The code and
        // intent are whatever the child set.
        shadowOf(parent).receiveResult(child.getIntent(), c.getResultCode(), c.getResultIntent());
    }

    @Test
    public void timingConditionAndDeviceActionAreSavedStepByStep() throws Exception {
        // The id 42 is looked for in the saved requests checked at the end.
        UserSceneBean scene = new Gson().fromJson("{\"userSceneId\":42,\"sceneName\":\"Morning\",\"runStatus\":0,\"validity\":0}", UserSceneBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SceneConditionActionActivity.class).putExtra("userSceneBean", scene);
        SceneConditionActionActivity edit = Robolectric.buildActivity(SceneConditionActionActivity.class, intent).setup().get();
        // a scene without sub-scenes yet gets one empty "and" group
        SceneServer.await(() -> edit.findViewById(R.id.iv_add_condition) != null);

        // condition: timing, Monday 07:00
        edit.findViewById(R.id.iv_add_condition).performClick();
        SelectConditionActivity select = child(edit, SelectConditionActivity.class);
        // row lays the list out again on every try, so rows bound after the response show up.
        SceneServer.await(() -> SceneServer.row(select.findViewById(R.id.list_recyclerview), "定时") != null);
        // Looked up again because the row found inside the lambda is not kept.
        SceneServer.row(select.findViewById(R.id.list_recyclerview), "定时").performClick();
        SceneTimingActivity timing = child(select, SceneTimingActivity.class);
        ((scene.ui.widget.wheelview.WheelView) timing.findViewById(R.id.wheel_view_hour)).setSelection(7);
        ((scene.ui.widget.wheelview.WheelView) timing.findViewById(R.id.wheel_view_mins)).setSelection(0);
        // Runs any main-looper work queued by the two wheel selections before the weekday row is
        // picked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SceneServer.row(timing.findViewById(R.id.list_recyclerview), "星期一").performClick();
        timing.findViewById(R.id.ll_right).performClick();
        // The chain unwinds innermost first: timing's result goes to select, then select closes by
        // back and its result goes to edit.
        returnResult(select, timing);
        select.onBackPressed();
        returnResult(edit, select);

        // action: Fan, Power On
        edit.findViewById(R.id.iv_add_action).performClick();
        // peek leaves the record in place for child to take on the next line.
        SceneServer.await(() -> shadowOf(edit).peekNextStartedActivityForResult() != null);
        DeviceActionActivity devices = child(edit, DeviceActionActivity.class);
        SceneServer.row(devices.findViewById(R.id.list_recyclerview), "Fan").performClick();
        DeviceActionItemActivity functions = child(devices, DeviceActionItemActivity.class);
        SceneServer.await(() -> SceneServer.row(functions.findViewById(R.id.list_recyclerview), "Power") != null);
        SceneServer.row(functions.findViewById(R.id.list_recyclerview), "Power").performClick();
        // The value dialog opens asynchronously after the function row is clicked; waits until it
        // shows its confirm button.
        SceneServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        functions.onBackPressed();
        returnResult(devices, functions);
        devices.onBackPressed();
        returnResult(edit, devices);

        // Done: relation, conditions, then actions, and the screen closes
        edit.findViewById(R.id.ll_right).performClick();
        // The assertions below read last(...) without waiting, so they rely on the screen
        // finishing only after its save requests were recorded.
        SceneServer.await(edit::isFinishing);
        assertTrue(cloud.last("/v1/app/expert/userScene/conditionInstance/userConditionInstance/setConditionRelationBatch/v1.1")
                .get("conditionRelationshipUpdateJsonStr").contains("\"userSceneId\":42"));
        String conditions = cloud.last("/v1/app/expert/userScene/conditionInstance/userConditionInstance/addOrUpdateBatchByStrParam/v1.1")
                .get("userConditionInstancesStr");
        // "07:00" comes from hour 7 and minute 0 set on the wheels. "1," is checked literally as
        // the repetition produced by the weekday row clicked above.
        assertTrue(conditions, conditions.contains("\"timePoint\":\"07:00\"") && conditions.contains("\"repetition\":\"1,\""));
        Map<String, String> actions = cloud.last("/v1/app/expert/userScene/actions/userActions/addOrUpdateBatchByStrParam/v1.1");
        assertEquals("42", actions.get("userSceneId"));
        // "d1" comes from the device list answer, and "1" from the functionParamValue of the "On"
        // parameter.
        assertTrue(actions.get("userActionsesStr"), actions.get("userActionsesStr").contains("\"deviceId\":\"d1\"")
                && actions.get("userActionsesStr").contains("\"actionParamValue\":\"1\""));
    }

    @Test
    public void storedActionDeletedFromSecondGroupIsDeletedOnSave() throws Exception {
        // Two stored groups. The Lamp action with userActionsId 99 is the only action in the
        // second group; the first group keeps action 98.
        cloud.answers.put("/v1/app/expert/userScene/getUserSubScene/v1.3", "{\"code\":0,\"data\":["
                + "{\"subSceneIndex\":0,\"logicalExpression\":\"and\",\"userConditionInstances\":[{\"userConditionInstanceId\":7,"
                + "\"conditionId\":30,\"conditionTypeKey\":\"TIMMING\",\"conditionName\":\"Timer\",\"timePoint\":\"07:00\"}],"
                + "\"userActionses\":[{\"userActionsId\":98,\"deviceId\":\"d1\",\"deviceName\":\"Fan\",\"userActionsItems\":["
                + "{\"deviceFunctionId\":5,\"deviceFunctionName\":\"Power\",\"functionParamName\":\"On\",\"actionParamValue\":\"1\"}]}]},"
                + "{\"subSceneIndex\":1,\"logicalExpression\":\"and\",\"userConditionInstances\":[],"
                + "\"userActionses\":[{\"userActionsId\":99,\"deviceId\":\"d2\",\"deviceName\":\"Lamp\",\"userActionsItems\":["
                + "{\"deviceFunctionId\":6,\"deviceFunctionName\":\"Light\",\"functionParamName\":\"On\",\"actionParamValue\":\"1\"}]}]}]}");
        UserSceneBean scene = new Gson().fromJson("{\"userSceneId\":42,\"sceneName\":\"Morning\",\"runStatus\":0,\"validity\":0}", UserSceneBean.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SceneConditionActionActivity.class).putExtra("userSceneBean", scene);
        SceneConditionActionActivity edit = Robolectric.buildActivity(SceneConditionActionActivity.class, intent).setup().get();
        // Waits until the second group's Lamp row is bound from the sub-scene answer.
        SceneServer.await(() -> SceneServer.row(edit.findViewById(R.id.list_condition_action), "Lamp") != null);

        // delete the Lamp action of the second group from its swipe menu, then Done
        SceneServer.row(edit.findViewById(R.id.list_condition_action), "Lamp").findViewById(R.id.btDelete).performClick();
        edit.findViewById(R.id.ll_right).performClick();
        SceneServer.await(edit::isFinishing);
        // Only 99 is sent for deletion, as a JSON array string; the first group's action 98 is not
        // listed.
        assertEquals("[99]", cloud.last("/v1/app/expert/userScene/actions/userActions/deleteBatch/v1.1").get("userActionsIdListJsonStr"));
    }

    @Test
    public void newEnvironmentConditionWithRangeOperatorOpensItsDialog() throws Exception {
        // Replaces the shared condition list with a single environment condition, id 31.
        cloud.answers.put("/v1/app/expert/scene/condition/userConditionList/v1.1", "{\"code\":0,\"data\":[{\"conditionTypeKey\":\"LOCATION_ATTR\","
                + "\"conditionTypeName\":\"Environment\",\"conditions\":[{\"conditionId\":31,\"conditionName\":\"Temperature\"}]}]}");
        // The detail carries one operator, "X<=", and one query parameter. The test's comment
        // treats that operator as a range.
        cloud.answers.put("/v1/app/expert/scene/condition/userConditionDetail/v1.1", "{\"code\":0,\"data\":{\"conditionId\":31,"
                + "\"conditionName\":\"Temperature\",\"paramStyleId\":1,\"unitCode\":\"C\",\"operators\":[{\"operatorId\":3,"
                + "\"operatorCode\":\"X<=\",\"operatorName\":\"between\"}],\"queryParams\":[{\"queryParamId\":4,\"queryParamName\":\"(16,30)\"}]}}");
        // Built without an intent, since this screen only needs the condition list here.
        SelectConditionActivity select = Robolectric.buildActivity(SelectConditionActivity.class).setup().get();
        SceneServer.await(() -> SceneServer.row(select.findViewById(R.id.list_recyclerview), "Temperature") != null);

        // a new environment condition has no value yet; its first operator is a range
        SceneServer.row(select.findViewById(R.id.list_recyclerview), "Temperature").performClick();
        SceneServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm) != null);
        // The dialog title is expected to show the condition's name from the detail answer.
        assertEquals("Temperature", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void nameStepTakesAPlainName() {
        SceneNameActivity name = Robolectric.buildActivity(SceneNameActivity.class).setup().get();
        ((android.widget.EditText) name.findViewById(R.id.ed_scene_name)).setText("Morning");
        name.findViewById(R.id.ll_right).performClick();
        // The result code is asserted as the literal 1, with the name returned under the extra
        // "sceneName".
        assertEquals(1, shadowOf(name).getResultCode());
        assertEquals("Morning", shadowOf(name).getResultIntent().getStringExtra("sceneName"));
    }

    /** Catches the cursor jumping to the end on each keystroke, and the limit then cutting the name's end. */
    @Test
    public void nameIsEditedWhereTheCursorIs() {
        SceneNameActivity name = Robolectric.buildActivity(SceneNameActivity.class).setup().get();
        android.widget.EditText field = name.findViewById(R.id.ed_scene_name);
        field.setText("Morning");
        field.setSelection(3);
        // Inserts "X" at position 3 of "Morning"; the cursor should then sit at 4, directly after
        // it, and not at the end.
        field.getText().insert(3, "X");
        assertEquals(4, field.getSelectionEnd());

        // a full name: the character typed in the middle is refused, the name stays
        field.setText("abcdefghij");
        field.setSelection(3);
        field.getText().insert(3, "X");
        // The insert is refused and the text is unchanged, rather than the last character being
        // cut.
        assertEquals("abcdefghij", field.getText().toString());
    }
}
