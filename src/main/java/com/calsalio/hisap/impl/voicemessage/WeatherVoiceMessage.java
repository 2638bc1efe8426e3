/*
 * Renders a weather card from the message content. It sets a background picture chosen from the
 * weather text and from whether the message time falls in daytime, the current temperature and
 * range, and a description block with city, day, wind and air quality. bind delegates to
 * bindWeather, which logs an error and returns early when the content is missing, leaving every
 * weather view untouched. The day label in the description comes from formatTime.
 */
package com.calsalio.hisap.impl.voicemessage;

import android.content.Context;
import android.view.View;

import com.calsalio.hisap.R;
import com.calsalio.hisap.adapter.VoiceRobotAdapter;
import com.calsalio.hisap.model.VoiceRobotBean;
import com.calsalio.hisap.model.VoiceRobotContentBean;
import com.calsalio.hisap.utils.DateUtil;
import com.calsalio.hisap.utils.WeatherUtils;
import com.calsalio.log.Logc;
import com.calsalio.recyclerview.recycler.HelperRecyclerViewHolder;

import java.util.Date;
import java.util.List;

public class WeatherVoiceMessage extends BaseVoiceMessage {

    /**
     * Twelve icons in two blocks of six: indices 0 to 5 hold the day pictures and 6 to 11 the
     * night pictures in the same order, so adding an icon to one block means adding its twin to
     * the other.
     */
    private static final int[] weatherIcons=new int[]{
            R.mipmap.ic_weather_day_shine,
            R.mipmap.ic_weather_day_rain,
            R.mipmap.ic_weather_day_overcast,
            R.mipmap.ic_weather_day_snow,
            R.mipmap.ic_weather_day_haze,
            R.mipmap.ic_weather_day_placeholder,
            R.mipmap.ic_weather_night_shine,
            R.mipmap.ic_weather_night_rain,
            R.mipmap.ic_weather_night_overcast,
            R.mipmap.ic_weather_night_snow,
            R.mipmap.ic_weather_night_haze,
            R.mipmap.ic_weather_night_placeholder,
    };

    public WeatherVoiceMessage(HelperRecyclerViewHolder viewHolder, VoiceRobotBean bean,  Context context) {
        super(viewHolder, bean, context);
    }


    @Override
    public void bind(int position, List<VoiceRobotBean> list, String avatarUrl, VoiceRobotAdapter.OnItemClickListener listener) {
        super.bind(position,list,avatarUrl,listener);
        bindWeather();
    }

    private void bindWeather(){
        VoiceRobotContentBean contentBean=bean.getContent();
        if (contentBean == null){
            Logc.e("VoiceRobotContentBean is null !!!");
            return;
        }
        // Day or night is judged from the message timestamp, not from the current clock, so an old
        // message keeps the picture for the time it was sent.
        boolean isDay= DateUtil.isDaytime(new Date(bean.getTimestamp()).getTime());

        // The code from getWeatherCode must lie in 0 to 5 for the offset of six to pick its night
        // twin. For example, code 2 at night gives index 8, while any code above 5 at night
        // reaches index 12 or more and throws ArrayIndexOutOfBoundsException.
        View rlSynopsis= viewHolder.getView(R.id.rl_item_weather_synopsis);
        // night icons follow the six day icons
        int icon=weatherIcons[WeatherUtils.getWeatherCode(contentBean.getWtext())+(isDay?0:6)];
        rlSynopsis.setBackgroundResource(icon);

        viewHolder.setText(R.id.tv_item_weather_temp,contentBean.getTemp()+"°");
        viewHolder.setText(R.id.tv_item_weather_state,contentBean.getWtext());
        // The range is printed as temp1 then temp2, so values 18 and 26 give 18°~26°.
        viewHolder.setText(R.id.tv_item_weather_temp_range,contentBean.getTemp1()+"°~"+contentBean.getTemp2()+"°");


        // City, day label and weather text are joined without separators, relying on how the
        // resource and content strings read together.
        viewHolder.setText(R.id.tv_item_weather_desc_state,contentBean.getCityName()+formatTime(bean.getTimestamp())+contentBean.getWtext());
        viewHolder.setText(R.id.tv_item_weather_desc_real_time,context.getString(R.string.voice_weather_desc_real_time)+contentBean.getTemp()+"°");
        viewHolder.setText(R.id.tv_item_weather_desc_temp,context.getString(R.string.voice_weather_desc_temp)+contentBean.getTemp1()+"°/"+contentBean.getTemp2()+"°");
        // The wind direction and scale are appended directly after the label, with no space
        // between them.
        viewHolder.setText(R.id.tv_item_weather_wind,context.getString(R.string.voice_weather_desc_wind)+contentBean.getWindDirection()+contentBean.getWindScale());
        viewHolder.setText(R.id.tv_item_weather_air,context.getString(R.string.voice_weather_desc_air)+contentBean.getAqi()+", "+contentBean.getQuality());
    }




    @Override
    public View getMainContentView() {
        return viewHolder.getView(R.id.br_item_voice_message_content);
    }


    private String formatTime(long time) {
        // Checks run from narrowest to widest: today, then yesterday, then the same year. A
        // timestamp from yesterday therefore gets the yesterday label even though it also falls in
        // this year. Other dates in the current year use the month-day pattern, and older ones use
        // the pattern that includes the year.
        if (DateUtil.isToday(time)) {
            return context.getString(R.string.day_today);
        } else if (DateUtil.isYesterday(time)) {
            return context.getString(R.string.day_yesterday);
        } else if (DateUtil.isThisYear(time)) {
            return DateUtil.formatTimestamp(time,"MM月dd日");
        }
        return DateUtil.formatTimestamp(time,"yyyy年MM月dd日");
    }
}
