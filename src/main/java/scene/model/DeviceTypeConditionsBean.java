/*
 * Serializable group of one device's conditions: the device id, option name, icon URL string,
 * condition ids as text and the list of condition instances. It also carries an expand flag for
 * display state.
 */
package scene.model;

import java.io.Serializable;
import java.util.List;

public class DeviceTypeConditionsBean implements Serializable {

    private String conditionIds;
    private String conditionOptionName;
    private String deviceId;
    private String icoUrl;
    /**
     * A boolean that starts false, so a new group reads as collapsed until setExpand(true); the
     * accessors are named isExpand and setExpand.
     */
    private boolean isExpand;
    /**
     * Holds UserConditionInstancesBean entries; stored and returned as the same list reference.
     */
    private List<UserConditionInstancesBean> conditionList;

    public String getConditionIds() {
        return conditionIds;
    }

    public void setConditionIds(String conditionIds) {
        this.conditionIds = conditionIds;
    }

    public String getConditionOptionName() {
        return conditionOptionName;
    }

    public void setConditionOptionName(String conditionOptionName) {
        this.conditionOptionName = conditionOptionName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getIcoUrl() {
        return icoUrl;
    }

    public void setIcoUrl(String icoUrl) {
        this.icoUrl = icoUrl;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public List<UserConditionInstancesBean> getConditionList() {
        return conditionList;
    }

    public void setConditionList(List<UserConditionInstancesBean> conditionList) {
        this.conditionList = conditionList;
    }
}
