/*
 * Receives JPush broadcasts, logs each one with its extras and branches on the intent action. A
 * registration id is cached in ACache. A custom message goes to openAlarmFromPush, which may open
 * AlarmActivity. An opened notification either brings the app's task forward, for alarm alerts, or
 * opens a message detail screen from the messageId in its extras JSON, falling back to the message
 * list when that cannot be read. Other actions are only logged.
 */
package com.calsalio.hisap.receiver;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.calsalio.basic.utils.ACache;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.basic.utils.StringUtils;
import com.calsalio.hisap.R;
import com.calsalio.hisap.model.menu.ClockBean;
import com.calsalio.hisap.ui.activity.MyMsgActivity;
import com.calsalio.hisap.ui.activity.OperateMsgDetailActivity;
import com.calsalio.hisap.ui.activity.menu.AlarmActivity;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    private static final String logTag = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        Log.d(logTag, "[JPushReceiver] onReceive - " + intent.getAction() + ", extras: " + extrasToString(bundle));


        // Stored under the SDK's EXTRA_REGISTRATION_ID key constant, so code that reads ACache
        // must use that same key to get the id back.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String pushId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            ACache.get(context).put(JPushInterface.EXTRA_REGISTRATION_ID,pushId);
            Log.d(logTag, "[JPushReceiver] 接收Registration Id : " + pushId);
        }
        else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(logTag, "[JPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            openAlarmFromPush(context, bundle);

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(logTag, "[JPushReceiver] 接收到推送下来的通知");
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            Log.d(logTag, "[JPushReceiver] 接收到推送下来的通知的ID: " + notifactionId);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(logTag, "[JPushReceiver] 用户点击打开了通知");
            String title = bundle.getString(JPushInterface.EXTRA_ALERT);
            // The alert text is matched with contains against the localized menu_alarm string, so
            // any alert that embeds that text takes the alarm path.
            if (title != null && title.contains(context.getString(R.string.menu_alarm))) {
                bringAppToFront(context);
            } else {
                try {
                    // A missing extra becomes "", which makes the JSONObject constructor throw, so
                    // the catch opens MyMsgActivity. For extras {"messageId":42} the detail screen
                    // opens with message_id 42. Extras without messageId make getInt throw and
                    // also reach the list.
                    String extrasString = bundle.getString(JPushInterface.EXTRA_EXTRA, "");
                    JSONObject extras = new JSONObject(extrasString);
                    int messageId = extras.getInt("messageId");
                    Intent intent2 = new Intent(context, OperateMsgDetailActivity.class);
                    // The receiver's context is not an Activity, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent2.putExtra("message_id", messageId);
                    context.startActivity(intent2);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Intent i = new Intent(context, MyMsgActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

            Log.d(logTag, "[JPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(logTag, "[JPushReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            Log.d(logTag, "[JPushReceiver] Unhandled intent - " + intent.getAction());
        }
    }


    /**
     * Builds a dump of every bundle key, used only for logging. The notification id is read as an
     * int and the connection flag as a boolean. The extras JSON is expanded into one line per
     * inner key, each still labelled with the outer key. Every other key is read as a String,
     * which Bundle returns as null for values of another type.
     */
    private static String extrasToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // Extras that StringUtils.isNull flags add no line for this key; only a note is
                // logged.
                if (StringUtils.isNull(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    Log.i(logTag, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:").append(key).append(", value:[")
                                .append(myKey).append(" - ").append(json.optString(myKey)).append("]");
                    }
                } catch (JSONException e) {
                    // Parsing fails in the constructor before any inner key is appended, so
                    // malformed extras add nothing to the dump.
                    Log.e(logTag, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * Opens AlarmActivity only when the extras and the notification title both exist and the title
     * contains menu_alarm; the extras JSON is turned into a ClockBean through GsonUtil and passed
     * as the clock_bean extra.
     */
    private void openAlarmFromPush(Context context,Bundle bundle) {
        String extrasText = bundle.getString(JPushInterface.EXTRA_EXTRA);
        String title=bundle.getString(JPushInterface.EXTRA_TITLE);
        if (extrasText!=null&&title!=null&&title.contains(context.getString(R.string.menu_alarm))) {
            Intent i = new Intent(context, AlarmActivity.class);
            ClockBean clockBean = GsonUtil.getInstance().toObject(extrasText, ClockBean.class);
            i.putExtra("clock_bean",(Serializable)clockBean);
            // NEW_TASK is needed from a receiver; CLEAR_TOP removes the activities above an
            // existing AlarmActivity in the target task instead of stacking another one on top.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(i);
        }
    }

    /**
     * Finds the first running task whose top activity belongs to this package and relaunches that
     * activity; when no such task is found, it starts the package's launch intent.
     */
    private void bringAppToFront(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 tasks are returned; from Lollipop on, the list holds at least the caller's
        // own tasks, so the loop below can still find this app's task.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(100);
        // Before Lollipop the first entry is the foreground task; if it already belongs to this
        // package, nothing is started.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !taskList.isEmpty()) {
            ActivityManager.RunningTaskInfo info = taskList.get(0);
            if (info.topActivity.getPackageName().equals(context.getPackageName())) {
                // already in front
                return;
            }
        }
        ActivityManager.RunningTaskInfo waitForBringToFrontApp = null;
        for (ActivityManager.RunningTaskInfo tempInfo : taskList) {
            if (tempInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                waitForBringToFrontApp = tempInfo;
                break;
            }
        }
        if (waitForBringToFrontApp != null) {
            Intent intent = new Intent();
            intent.setComponent(waitForBringToFrontApp.topActivity);
            // SINGLE_TOP reuses the activity when it is already at the top of its task, rather
            // than creating a new instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return;
        }
        Intent startLauncher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        context.startActivity(startLauncher);
    }
}
