/*
 * Stateless helpers for the message list: finding a message's current row by id, shortening text,
 * formatting dates with the system's date and time formats, and reading saved title and icon
 * settings per message type. No state is kept, so every call reads the adapter, the system formats
 * or the preferences at that moment.
 */
package com.calsalio.message.sdk.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.message.sdk.bean.MessageBean;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;

import java.util.Date;

/**
 * 消息列表的文字、时间和类型配置
 */
public class MessageUtils {

    /**
     * The row that now holds the message with target's id, or -1 (a delete's reply carries only
     * the position the row had when the delete was sent).
     */
    public static int indexOfMessage(BaseRecyclerViewAdapter<?> adapter, MessageBean target) {
        String id = String.valueOf(target.getMessageId());
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Both ids go through String.valueOf, which matches plain int equality. Every row is
            // cast to MessageBean, the scan is linear, and the first match wins.
            if (id.equals(String.valueOf(((MessageBean) adapter.getData(i)).getMessageId()))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 超过max个字时截断，以"..."结尾
     */
    public static String truncate(String text, int max) {
        if (text == null || text.length() <= max) {
            return text;
        }
        // max counts chars; "abcdef" with max 4 gives "abcd...", which is 7 chars, so the result
        // is longer than max.
        return text.substring(0, max) + "...";
    }

    /**
     * 日期，按系统的日期格式
     */
    public static String formatDate(Context context, Date date) {
        return DateFormat.getDateFormat(context).format(date);
    }

    /**
     * 日期和时间，按系统的日期、时间格式
     */
    public static String formatTime(Context context, Date date) {
        // Date and time are joined with a single space, each in the system's format for the
        // current locale and 12/24-hour setting.
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * 读MessageDelegate.saveTitleConfig保存的类型配置
     *
     * @param messageType 0系统，1好友，2设备，4、5运营（posts）
     * @param which       1标题，2图标
     * @return 未配置时为null
     */
    public static String getTypeConfig(Context context, int messageType, int which) {
        String prefix;
        switch (messageType) {
            case 0:
                prefix = "sys";
                break;
            case 1:
                prefix = "friend";
                break;
            case 2:
                prefix = "deviced";
                break;
            case 4:
            case 5:
                prefix = "posts";
                break;
            default:
                return null;
        }
        // Type 1 with which 1 reads "friend_msg_title_name"; any other which reads the icon key,
        // so which 2 reads "friend_msg_title_icon". Types 3 and 6 return null without reading
        // anything.
        return SharePreferencesUtil.getString(context, prefix + "_msg_title_" + (which == 1 ? "name" : "icon"));
    }
}
