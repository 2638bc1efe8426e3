/*
 * Persists one device entry of a voice-robot content item: device id, name, action, icon, room and
 * bind time as strings, plus a reference to its owning VoiceRobotContentBean. The reference column
 * is named voiceRobotContentBean, which is the column VoiceRobotContentBean.getDeviceInfo queries,
 * and VoiceRobotBean.saveModel sets it before saving each entry.
 */
package com.calsalio.hisap.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.io.Serializable;

@Table(name = "VoiceRobotDeviceInfoBean")
public class VoiceRobotDeviceInfoBean extends Model implements Serializable {
    /**
     * Column with cascade rules, separate from the Id key that Model manages.
     */
    @Column(onDelete = Column.ForeignKeyAction.CASCADE,
            onUpdate = Column.ForeignKeyAction.CASCADE)
    private int _id;
    /**
     * deviceInfoId and voiceRobotContentId are columns with no accessors here, so they read 0
     * unless loaded from a row that holds other values.
     */
    @Column
    private int deviceInfoId;
    @Column
    private int voiceRobotContentId;
    @Column
    private String deviceId;
    @Column
    private String deviceName;
    @Column
    private String action;
    @Column
    private String deviceIcon;
    @Column
    private String roomName;
    @Column
    private String bindTime;
    /**
     * Stored as the referenced content's row id, so the content must be saved first for the link
     * to hold. The field is public, so it can also be assigned without the setter.
     */
    @Column(name = "voiceRobotContentBean")
    public VoiceRobotContentBean voiceRobotContentBean;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getDeviceIcon() {
        return deviceIcon;
    }

    public void setDeviceIcon(String deviceIcon) {
        this.deviceIcon = deviceIcon;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getBindTime() {
        return bindTime;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public VoiceRobotContentBean getVoiceRobotContentBean() {
        return voiceRobotContentBean;
    }

    public void setVoiceRobotContentBean(VoiceRobotContentBean voiceRobotContentBean) {
        this.voiceRobotContentBean = voiceRobotContentBean;
    }

    /**
     * Printing the referenced content also prints that content's cached device and news lists.
     */
    @Override
    public String toString() {
        return "VoiceRobotDeviceInfoBean{" +
                "_id=" + _id +
                ", deviceInfoId=" + deviceInfoId +
                ", deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", action='" + action + '\'' +
                ", deviceIcon='" + deviceIcon + '\'' +
                ", roomName='" + roomName + '\'' +
                ", bindTime='" + bindTime + '\'' +
                ", voiceRobotContentBean=" + voiceRobotContentBean +
                '}';
    }
}
