/*
 * Checks scene rules without a server. The delay dialog maps seconds to minute and second wheels
 * and back through its callback. SceneActionAdapter inserts a delay header only before delayed
 * groups. ConditionBean sorts by type key. SystemSceneBean equality holds for separately parsed
 * copies. CommonSceneDialog builds when a condition detail is set before its wheel data. Data
 * comes from Gson parsing literal JSON, and views live in a plain Robolectric Activity under
 * SceneTestApp.
 */
package scene;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.calsalio.hisap.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import scene.adapter.SceneActionAdapter;
import scene.model.ConditionBean;
import scene.model.ConditionDetailBean;
import scene.model.SystemSceneBean;
import scene.model.UserActionsesBean;
import scene.ui.widget.CommonSceneDialog;
import scene.ui.widget.DelayedTimeDialog;
import scene.ui.widget.wheelview.WheelView;

import static org.junit.Assert.assertEquals;

/**
 * Rules the scene jobs rest on: the delay dialog's seconds, the delay header of action groups,
 * the order of condition types, that a scene parsed again is found in the list, and the wheel
 * dialog's content when a condition detail comes before the wheel lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SceneTestApp.class)
public class SceneRulesTest {

    @Test
    public void delayDialogTurnsSecondsIntoWheelsAndBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DelayedTimeDialog dialog = new DelayedTimeDialog(activity);
        final List<String> confirmed = new ArrayList<>();
        // Only the first value of each confirmation is kept, so the list holds one entry per
        // click.
        dialog.setSceneDialogCallBack(values -> confirmed.add(values[0]));

        // 125 s: minute wheel "02" (index 3, after "run now"), second wheel "05"; 127 rounds down
        dialog.setSelection(127);
        WheelView minutes = dialog.findViewById(com.calsalio.ap.R.id.base_wheel_view_1);
        WheelView seconds = dialog.findViewById(com.calsalio.ap.R.id.base_wheel_view_2);
        assertEquals("02", minutes.getSelectionItem());
        assertEquals("05", seconds.getSelectionItem());
        // Confirming reports the rounded 125, not the 127 that was passed in.
        dialog.findViewById(R.id.tv_confirm).performClick();

        // no delay: "run now", the second wheel hidden, 0 s
        dialog.setSelection(null);
        assertEquals(View.INVISIBLE, seconds.getVisibility());
        dialog.findViewById(R.id.tv_confirm).performClick();
        // One entry per confirm: 125 from the wheels, then 0 for run now.
        assertEquals("[125, 0]", confirmed.toString());
    }

    @Test
    public void actionGroupsShowTheirDelayAsHeaderOnlyWhenDelayed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<UserActionsesBean> groups = new Gson().fromJson("[{\"deviceId\":\"d1\",\"deviceName\":\"Fan\",\"delayTime\":0,"
                + "\"userActionsItems\":[{\"deviceFunctionName\":\"Power\",\"functionParamName\":\"On\"}]},"
                + "{\"deviceId\":\"d2\",\"deviceName\":\"Lamp\",\"delayTime\":65,"
                + "\"userActionsItems\":[{\"deviceFunctionName\":\"Light\",\"functionParamName\":\"Off\"}]}]",
                new TypeToken<List<UserActionsesBean>>() { }.getType());
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        SceneActionAdapter adapter = new SceneActionAdapter(activity, false);
        list.setAdapter(adapter);
        adapter.setGroupList(groups);
        // An exact 5000-pixel height leaves room for every row, so all three are laid out as
        // children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);

        // Fan's action, then Lamp's delay header "1分5秒后", then Lamp's action
        assertEquals(3, list.getChildCount());
        assertEquals("Fan", ((TextView) list.getChildAt(0).findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals("1" + activity.getString(R.string.min) + "5" + activity.getString(R.string.second) + activity.getString(R.string.after),
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_delayed_time)).getText().toString());
        // An action row joins the function name and the parameter name with the set_as_blank
        // string.
        assertEquals("Light" + activity.getString(R.string.set_as_blank) + "Off",
                ((TextView) list.getChildAt(2).findViewById(R.id.tv_action_content)).getText().toString());
    }

    @Test
    public void conditionTypesSortDeviceThenEnvironmentThenTiming() {
        List<ConditionBean> types = new Gson().fromJson("[{\"conditionTypeKey\":\"TIMMING\"},{\"conditionTypeKey\":\"OTHER\"},"
                + "{\"conditionTypeKey\":\"DEVICE_DATA\"},{\"conditionTypeKey\":\"LOCATION_ATTR\"}]",
                new TypeToken<List<ConditionBean>>() { }.getType());
        // Sorting uses ConditionBean's own ordering, in which a key outside the three known types,
        // such as OTHER, goes last.
        Collections.sort(types);
        List<String> keys = new ArrayList<>();
        for (ConditionBean type : types) {
            keys.add(type.getConditionTypeKey());
        }
        assertEquals("[DEVICE_DATA, LOCATION_ATTR, TIMMING, OTHER]", keys.toString());
    }

    /** A recommended scene with tags, parsed again from the same reply, is found in the list parsed before. */
    @Test
    public void sceneWithTagsParsedAgainIsFoundInTheList() {
        String reply = "[{\"sceneId\":3,\"sceneName\":\"Sleep\",\"heatRate\":9,"
                + "\"attributeTagList\":[{\"attributeTagId\":5,\"attributeTagName\":\"Bedroom\"}]}]";
        Type type = new TypeToken<List<SystemSceneBean>>() { }.getType();
        List<SystemSceneBean> shown = new Gson().fromJson(reply, type);
        List<SystemSceneBean> again = new Gson().fromJson(reply, type);

        // indexOf compares with equals, so this holds only if two separately parsed beans with
        // equal fields, tag list included, count as equal.
        assertEquals(0, shown.indexOf(again.get(0)));
    }

    /** Catches a condition detail given before the wheel lists throwing NullPointerException. */
    @Test
    public void conditionDetailBeforeTheWheelListsKeepsTheDialogAsItIs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The condition detail is set before setDatas, and that is the order this test covers.
        CommonSceneDialog dialog = new CommonSceneDialog.Builder(activity)
                .setConditionDetail(new ConditionDetailBean())
                .setDatas(Collections.singletonList("25"))
                .create();
        WheelView first = dialog.findViewById(com.calsalio.ap.R.id.base_wheel_view_1);
        // The first wheel shows the single data item.
        assertEquals("25", first.getSelectionItem());
    }
}
