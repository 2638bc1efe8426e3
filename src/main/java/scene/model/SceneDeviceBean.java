/*
 * Holds one device that a scene can drive: its id, name, picture, the delay before its actions
 * run, and the actions chosen for it. Only the delay and the action list can be changed after
 * creation.
 */
package scene.model;

import java.io.Serializable;
import java.util.List;

/**
 * 可执行动作的设备
 */
public class SceneDeviceBean implements Serializable {

    private String deviceId;
    private String deviceName;
    private String pictureUrl;
    /**
     * Null or zero means the actions run at once; SceneUtils.getDelayTimeText shows such a value
     * as the run-now text.
     */
    private Integer delayTime;
    private List<UserActionsItemsBean> userActionsItems;

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public Integer getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(Integer delayTime) {
        this.delayTime = delayTime;
    }

    public List<UserActionsItemsBean> getUserActionsItems() {
        return userActionsItems;
    }

    /**
     * Stores the list reference as passed, so later edits to that list show through this bean.
     */
    public void setUserActionsItems(List<UserActionsItemsBean> userActionsItems) {
        this.userActionsItems = userActionsItems;
    }
}
