/*
 * Collects the values for one action group of a user scene: the user scene and sub-scene ids, a
 * device id, an activation expression, a delay and a list of items. The item list starts as an
 * empty ArrayList, so getUserActionsItems returns a list that can be added to right after
 * construction unless a setter has replaced it. toString prints every field, and prints each item
 * through the list's own toString, which calls ActionsItem.toString per element.
 */
package scene.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UploadActionBean implements Serializable {

    /**
     * Primitive ints, so both ids read 0 until set.
     */
    private int userSceneId;
    private int subSceneIndex;
    private String deviceId;

    private Integer userActionsId;
    private String activateExpression;
    /**
     * Held as a String here, unlike the Integer delay in the other action beans, so any conversion
     * happens outside this class.
     */
    private String delayTime;
    /**
     * Created eagerly as an empty list. setUserActionsItems(null) puts the field back to null,
     * after which callers must check before use.
     */
    private List<ActionsItem> userActionsItems = new ArrayList<>();

    public int getUserSceneId() {
        return userSceneId;
    }

    public void setUserSceneId(int userSceneId) {
        this.userSceneId = userSceneId;
    }

    public int getSubSceneIndex() {
        return subSceneIndex;
    }

    public void setSubSceneIndex(int subSceneIndex) {
        this.subSceneIndex = subSceneIndex;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getUserActionsId() {
        return userActionsId;
    }

    public void setUserActionsId(Integer userActionsId) {
        this.userActionsId = userActionsId;
    }

    public String getActivateExpression() {
        return activateExpression;
    }

    public void setActivateExpression(String activateExpression) {
        this.activateExpression = activateExpression;
    }

    public String getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(String delayTime) {
        this.delayTime = delayTime;
    }

    public List<ActionsItem> getUserActionsItems() {
        return userActionsItems;
    }

    public void setUserActionsItems(List<ActionsItem> userActionsItems) {
        // Stores the caller's list itself, so later edits to that list show up here.
        this.userActionsItems = userActionsItems;
    }

    @Override
    public String toString() {
        // Every value except the item list is wrapped in single quotes, ints included, and a null
        // field shows as 'null'. The item list prints through its own toString without quotes.
        return "UserActionBean{" +
                "userSceneId='" + userSceneId + '\'' +
                ", subSceneIndex='" + subSceneIndex + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", userActionsId='" + userActionsId + '\'' +
                ", activateExpression='" + activateExpression + '\'' +
                ", delayTime='" + delayTime + '\'' +
                ", userActionsItems=" + userActionsItems +
                '}';
    }

    /**
     * The fields are package-private, so other classes in scene.model can read and write them
     * without the accessors.
     */
    public static class ActionsItem implements Serializable {

        String userActionsItemId;
        Integer deviceFunctionId;
        /**
         * functionParamId is a String here, while deviceFunctionId is a boxed Integer.
         */
        String functionParamId;
        String actionParamValue;
        String configDataField;

        public String getUserActionsItemId() {
            return userActionsItemId;
        }

        public void setUserActionsItemId(String userActionsItemId) {
            this.userActionsItemId = userActionsItemId;
        }

        public Integer getDeviceFunctionId() {
            return deviceFunctionId;
        }

        public void setDeviceFunctionId(Integer deviceFunctionId) {
            this.deviceFunctionId = deviceFunctionId;
        }

        public String getFunctionParamId() {
            return functionParamId;
        }

        public void setFunctionParamId(String functionParamId) {
            this.functionParamId = functionParamId;
        }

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

        @Override
        public String toString() {
            return "ActionsItem{" +
                    "userActionsItemId='" + userActionsItemId + '\'' +
                    ", deviceFunctionId='" + deviceFunctionId + '\'' +
                    ", functionParamId='" + functionParamId + '\'' +
                    ", actionParamValue='" + actionParamValue + '\'' +
                    ", configDataField='" + configDataField + '\'' +
                    '}';
        }
    }
}
