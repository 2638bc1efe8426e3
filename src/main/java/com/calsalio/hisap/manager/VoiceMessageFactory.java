/*
 * Maps each voice-assistant message type to a row view type and to the message class that fills
 * that row. TYPES and LAYOUTS are parallel arrays: getItemViewType returns a position in them,
 * getLayoutIds()[position] is the layout to inflate, and createMessage picks the matching class.
 * One shared instance comes from getInstance. A type missing from TYPES falls back to the text row
 * in both lookups, so the layout and the class always match.
 */
package com.calsalio.hisap.manager;

import android.content.Context;

import com.calsalio.hisap.R;
import com.calsalio.hisap.impl.voicemessage.BaseVoiceMessage;
import com.calsalio.hisap.impl.voicemessage.DeviceVoiceMessage;
import com.calsalio.hisap.impl.voicemessage.ErrorVoiceMessage;
import com.calsalio.hisap.impl.voicemessage.NewsVoiceMessage;
import com.calsalio.hisap.impl.voicemessage.PromptVoiceMessage;
import com.calsalio.hisap.impl.voicemessage.TextVoiceMessage;
import com.calsalio.hisap.impl.voicemessage.UrlVoiceMessage;
import com.calsalio.hisap.impl.voicemessage.UserVoiceMessage;
import com.calsalio.hisap.impl.voicemessage.WeatherVoiceMessage;
import com.calsalio.hisap.model.VoiceRobotBean;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

/**
 * 语音助手消息：按消息类型给出布局序号（getLayoutIds 的下标）与对应的消息类；未知类型按文本显示
 */
public class VoiceMessageFactory {
    /**
     * Order matters: position i here pairs with layout i in LAYOUTS, and that position is the
     * returned view type.
     */
    private static final int[] TYPES = {
            VoiceRobotBean.TYPE_USER_TEXT, VoiceRobotBean.TYPE_PROMPT, VoiceRobotBean.TYPE_ERROR,
            VoiceRobotBean.TYPE_DEVICES, VoiceRobotBean.TYPE_TEXT, VoiceRobotBean.TYPE_URL,
            VoiceRobotBean.TYPE_NEWS, VoiceRobotBean.TYPE_WEATHER};
    private static final int[] LAYOUTS = {
            R.layout.item_voice_robot_user, R.layout.item_voice_robot_prompt, R.layout.item_voice_robot_error,
            R.layout.item_voice_robot_devices, R.layout.item_voice_robot_text, R.layout.item_voice_robot_url,
            R.layout.item_voice_robot_news, R.layout.item_voice_robot_weather};
    /**
     * Position of TYPE_TEXT in TYPES and of the text layout in LAYOUTS; if either array is
     * reordered, this value must change with it.
     */
    private static final int TEXT_INDEX = 4;

    private static VoiceMessageFactory instance;

    public static synchronized VoiceMessageFactory getInstance() {
        if (instance == null) {
            instance = new VoiceMessageFactory();
        }
        return instance;
    }

    public int[] getLayoutIds() {
        // Hands out a copy so callers cannot rewrite the shared static table.
        return LAYOUTS.clone();
    }

    /**
     * Linear search, e.g. a TYPE_NEWS bean returns 6, which is LAYOUTS[6], the news row, and an
     * unlisted type returns 4; bean must not be null.
     */
    public int getItemViewType(VoiceRobotBean bean) {
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == bean.getType()) {
                return i;
            }
        }
        return TEXT_INDEX;
    }

    /**
     * The default branch covers TYPE_TEXT and every unknown type, which pairs TextVoiceMessage
     * with the fallback row that getItemViewType chose.
     */
    public BaseVoiceMessage createMessage(HelperRecyclerViewHolder holder, VoiceRobotBean bean, Context context) {
        switch (bean.getType()) {
            case VoiceRobotBean.TYPE_USER_TEXT:
                return new UserVoiceMessage(holder, bean, context);
            case VoiceRobotBean.TYPE_PROMPT:
                return new PromptVoiceMessage(holder, bean, context);
            case VoiceRobotBean.TYPE_ERROR:
                return new ErrorVoiceMessage(holder, bean, context);
            case VoiceRobotBean.TYPE_DEVICES:
                return new DeviceVoiceMessage(holder, bean, context);
            case VoiceRobotBean.TYPE_URL:
                return new UrlVoiceMessage(holder, bean, context);
            case VoiceRobotBean.TYPE_NEWS:
                return new NewsVoiceMessage(holder, bean, context);
            case VoiceRobotBean.TYPE_WEATHER:
                return new WeatherVoiceMessage(holder, bean, context);
            default:
                return new TextVoiceMessage(holder, bean, context);
        }
    }
}
