/*
 * Holds one device action group of a user scene: its id, device, delay, picture and a list of
 * UserActionsItemsBean.
 */
package scene.model;

import java.io.Serializable;
import java.util.List;

/**
 * The only constructor takes every field, so there is no no-arg way to create one. Plain Java
 * serialization still works, because the first non-serializable superclass is Object.
 */
public class UserActionsesBean implements Serializable {

    private Integer userActionsId;
    private String deviceId;
    private String deviceName;
    /**
     * Boxed Integer, so a null delay is possible and must be checked before unboxing.
     */
    private Integer delayTime;
    private String pictureUrl;
    private List<UserActionsItemsBean> userActionsItems;

    /**
     * Assigns the arguments as given, nulls and the list reference included, with no copy or
     * validation.
     */
    public UserActionsesBean(Integer userActionsId, String deviceId,
                             String deviceName, Integer delayTime,
                             String pictureUrl,
                             List<UserActionsItemsBean> userActionsItems) {
        this.userActionsId = userActionsId;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.delayTime = delayTime;
        this.pictureUrl = pictureUrl;
        this.userActionsItems = userActionsItems;
    }

    public Integer getUserActionsId() {
        return userActionsId;
    }

    public void setUserActionsId(Integer userActionsId) {
        this.userActionsId = userActionsId;
    }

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

    public Integer getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(Integer delayTime) {
        this.delayTime = delayTime;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public List<UserActionsItemsBean> getUserActionsItems() {
        return userActionsItems;
    }

    public void setUserActionsItems(List<UserActionsItemsBean> userActionsItems) {
        this.userActionsItems = userActionsItems;
    }
}
