/*
 * Serializable payload describing one device action inside a user scene: which scene, sub-scene
 * and device, an optional delay, and a list of parameter items. The nested UserActionsItemsBean
 * holds one function and parameter choice per entry. All numbers are wrapper types, so a field
 * left unset stays null rather than zero.
 */
package scene.model;

import java.io.Serializable;
import java.util.List;

public class AddOrUpdateActionBean implements Serializable{
   private Integer subSceneIndex;
   private String deviceId;
   private Integer delayTime;
   /**
    * The setter stores the caller's list itself and the getter returns that same list, so changes
    * to it after setting are seen by the bean.
    */
   private List<UserActionsItemsBean> userActionsItems;
   private Integer userActionsId;
   private Integer userSceneId;

    public Integer getUserActionsId() {
        return userActionsId;
    }
    public void setUserActionsId(Integer userActionsId) {
        this.userActionsId = userActionsId;
    }

    public Integer getUserSceneId() {
        return userSceneId;
    }
    public void setUserSceneId(Integer userSceneId) {
        this.userSceneId = userSceneId;
    }

    public Integer getSubSceneIndex() {
        return subSceneIndex;
    }

    public void setSubSceneIndex(Integer subSceneIndex) {
        this.subSceneIndex = subSceneIndex;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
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

    public void setUserActionsItems(List<UserActionsItemsBean> userActionsItems) {
        this.userActionsItems = userActionsItems;
    }

    /**
     * Also Serializable, since Java serialization of the outer bean writes the items in its list
     * and would fail with NotSerializableException on any item that is not.
     */
    public static class UserActionsItemsBean implements Serializable{
        private Integer deviceFunctionId;
        private Integer functionParamId;
        /**
         * The parameter value is kept as a String, whatever kind of value it encodes.
         */
        private String actionParamValue;
        private String configDataField;

        public String getActionParamValue() {
            return actionParamValue;
        }

        public void setActionParamValue(String actionParamValue) {
            this.actionParamValue = actionParamValue;
        }

        public String getConfigDataField() {
            return configDataField;
        }

        public void setConfigDataField(String configDataField) {
            this.configDataField = configDataField;
        }

        public Integer getDeviceFunctionId() {
            return deviceFunctionId;
        }

        public void setDeviceFunctionId(Integer deviceFunctionId) {
            this.deviceFunctionId = deviceFunctionId;
        }

        public Integer getFunctionParamId() {
            return functionParamId;
        }

        public void setFunctionParamId(Integer functionParamId) {
            this.functionParamId = functionParamId;
        }
    }
}
