/*
 * Persists the content of one voice-robot item. Text, url and weather values are stored as
 * columns, while device and news entries live in their own tables and point back to this row. The
 * two list getters load those child rows on first use and then keep the loaded list, so a list set
 * by a caller or fetched once is returned without further queries. VoiceRobotBean.saveModel saves
 * this row before its children so they can reference its id.
 */
package com.calsalio.hisap.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name = "VoiceRobotContentBean")
public class VoiceRobotContentBean extends Model implements Serializable {
    /**
     * Column with cascade rules, separate from the Id key that Model assigns on save; get_id and
     * set_id reach only this field.
     */
    @Column(onDelete = Column.ForeignKeyAction.CASCADE,
            onUpdate = Column.ForeignKeyAction.CASCADE)
    private int _id;
    @Column
    private int contentId;
    @Column
    private String text;
    @Column
    private String url;
    /**
     * Column stored in the row and printed by toString; no accessor here reads or sets it.
     */
    @Column
    private int voiceRobotBeanId;
    /**
     * Neither list is a column: they are filled by the constructors or setters, or loaded lazily
     * by the getters from the child tables.
     */
    private List<VoiceRobotDeviceInfoBean> deviceInfo;
    private List<VoiceRobotNewsBean> news;
    /*天气部分*/
    @Column
    private String cityName;
    @Column
    private String wtext;
    @Column
    private int temp;
    @Column
    private int temp1;
    @Column
    private int temp2;
    @Column
    private int aqi;
    @Column
    private String quality;
    @Column
    private String windScale;
    @Column
    private String windDirection;

    public VoiceRobotContentBean() {

    }

    public VoiceRobotContentBean(String text) {
        this.text = text;
    }

    public VoiceRobotContentBean(String text, String url) {
        this.text = text;
        this.url = url;
    }

    public VoiceRobotContentBean(String text, String url,
                                 List<VoiceRobotDeviceInfoBean> deviceInfo) {
        this.text = text;
        this.url = url;
        this.deviceInfo = deviceInfo;
    }

    /**
     * Same as the three-argument form, plus contentId.
     */
    public VoiceRobotContentBean(int contentId, String text, String url, List<VoiceRobotDeviceInfoBean>
            deviceInfo) {
        this.contentId = contentId;
        this.text = text;
        this.url = url;
        this.deviceInfo = deviceInfo;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public List<VoiceRobotDeviceInfoBean> getDeviceInfo() {
        // Loads the device rows whose voiceRobotContentBean column holds this row's id. The result
        // is kept even when it is an empty list, so rows inserted later are not seen until
        // setDeviceInfo(null) clears the field.
        if (deviceInfo == null) {
            deviceInfo = getMany(VoiceRobotDeviceInfoBean.class, "voiceRobotContentBean");
        }
        return deviceInfo;
    }

    public void setDeviceInfo(List<VoiceRobotDeviceInfoBean> deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public List<VoiceRobotNewsBean> getNews() {
        // Same lazy load for news rows, matched on their contentBean column.
        if (news == null) {
            news = getMany(VoiceRobotNewsBean.class, "contentBean");
        }
        return news;
    }

    public void setNews(List<VoiceRobotNewsBean> news) {
        this.news = news;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getWtext() {
        return wtext;
    }

    public void setWtext(String wtext) {
        this.wtext = wtext;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getTemp1() {
        return temp1;
    }

    public void setTemp1(int temp1) {
        this.temp1 = temp1;
    }

    public int getTemp2() {
        return temp2;
    }

    public void setTemp2(int temp2) {
        this.temp2 = temp2;
    }

    public int getAqi() {
        return aqi;
    }

    public void setAqi(int aqi) {
        this.aqi = aqi;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getWindScale() {
        return windScale;
    }

    public void setWindScale(String windScale) {
        this.windScale = windScale;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public void setWindDirection(String windDirection) {
        this.windDirection = windDirection;
    }

    /**
     * Prints only the lists already held in deviceInfo and news and never triggers the lazy load.
     */
    @Override
    public String toString() {
        return "VoiceRobotContentBean{" +
                "_id=" + _id +
                ", contentId=" + contentId +
                ", text='" + text + '\'' +
                ", url='" + url + '\'' +
                ", voiceRobotBeanId=" + voiceRobotBeanId +
                ", deviceInfo=" + deviceInfo +
                ", news=" + news +
                ", cityName='" + cityName + '\'' +
                ", wtext='" + wtext + '\'' +
                ", temp=" + temp +
                ", temp1=" + temp1 +
                ", temp2=" + temp2 +
                ", aqi=" + aqi +
                ", quality='" + quality + '\'' +
                ", windScale='" + windScale + '\'' +
                ", windDirection='" + windDirection + '\'' +
                '}';
    }
}
