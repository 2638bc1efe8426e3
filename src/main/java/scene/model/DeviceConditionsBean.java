/*
 * Serializable bean tying a device id to a condition option name and its condition ids.
 */
package scene.model;

import java.io.Serializable;

public class DeviceConditionsBean implements Serializable{

    /**
     * The condition ids arrive as one String rather than a list; this bean does not split or check
     * it.
     */
    private String conditionIds;
    private String conditionOptionName;
    private String deviceId;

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
}
