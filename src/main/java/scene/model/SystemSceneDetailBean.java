/*
 * Describes one sub-scene of a system scene as plain data: an index, a logical expression string,
 * a list of condition instances and a list of action groups, each group carrying its own list of
 * action items. The nested classes hold no logic. Getters hand back the stored references and
 * setters replace them, so a caller that edits a returned list edits the bean. Every level
 * implements Serializable, so the whole tree serializes together as long as the list
 * implementations placed in it are serializable too.
 */
package scene.model;

import java.io.Serializable;
import java.util.List;

/**
 * Without equals or hashCode overrides, two detail beans match only when they are the same object.
 */
public class SystemSceneDetailBean implements Serializable {

    /**
     * Primitive int, so an unset bean reads 0 rather than null.
     */
    private int subSceneIndex;
    /**
     * Kept as an opaque string; nothing here parses it or checks it against the condition list.
     */
    private String logicalExpression;
    /**
     * Stays null until set because no default list is created, so callers must check before
     * iterating.
     */
    private List<ConditionInstancesBean> conditionInstances;
    /**
     * Same null default as conditionInstances; each element carries its own nested item list.
     */
    private List<ActionsesBean> actionses;

    public int getSubSceneIndex() {
        return subSceneIndex;
    }

    public void setSubSceneIndex(int subSceneIndex) {
        this.subSceneIndex = subSceneIndex;
    }

    public String getLogicalExpression() {
        return logicalExpression;
    }

    public void setLogicalExpression(String logicalExpression) {
        this.logicalExpression = logicalExpression;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this bean.
     */
    public List<ConditionInstancesBean> getConditionInstances() {
        return conditionInstances;
    }

    public void setConditionInstances(List<ConditionInstancesBean> conditionInstances) {
        this.conditionInstances = conditionInstances;
    }

    public List<ActionsesBean> getActionses() {
        return actionses;
    }

    public void setActionses(List<ActionsesBean> actionses) {
        this.actionses = actionses;
    }

    /**
     * One condition as a flat record of ids and display strings. Every numeric field is a boxed
     * Integer, so each may be null and must be checked before unboxing.
     */
    public static class ConditionInstancesBean implements Serializable {

        private Integer conditionInstanceId;
        /**
         * The field, getter and setter all use the spelling condtionOptionId, so they stay paired
         * by that name.
         */
        private Integer condtionOptionId;
        private Integer conditionTypeId;
        private String conditionTypeName;
        private Integer deviceTypeId;
        private String deviceTypeName;
        private String pictureUrl;
        private String conditionName;
        private String operatorName;
        private String conditionValueName;
        private String unitCode;
        /**
         * Time point, repetition and colour are held as raw strings with no format check here.
         */
        private String timePoint;
        private String repetition;
        private String colorRGB;
        /**
         * Returns the boxed value as stored, null included.
         */
        public Integer getConditionInstanceId() {
            return conditionInstanceId;
        }

        public void setConditionInstanceId(Integer conditionInstanceId) {
            this.conditionInstanceId = conditionInstanceId;
        }

        public Integer getCondtionOptionId() {
            return condtionOptionId;
        }

        public void setCondtionOptionId(Integer condtionOptionId) {
            this.condtionOptionId = condtionOptionId;
        }

        public Integer getConditionTypeId() {
            return conditionTypeId;
        }

        public void setConditionTypeId(Integer conditionTypeId) {
            this.conditionTypeId = conditionTypeId;
        }

        public String getConditionTypeName() {
            return conditionTypeName;
        }

        public void setConditionTypeName(String conditionTypeName) {
            this.conditionTypeName = conditionTypeName;
        }

        public Integer getDeviceTypeId() {
            return deviceTypeId;
        }

        public void setDeviceTypeId(Integer deviceTypeId) {
            this.deviceTypeId = deviceTypeId;
        }

        public String getDeviceTypeName() {
            return deviceTypeName;
        }

        public void setDeviceTypeName(String deviceTypeName) {
            this.deviceTypeName = deviceTypeName;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public void setPictureUrl(String pictureUrl) {
            this.pictureUrl = pictureUrl;
        }

        public String getConditionName() {
            return conditionName;
        }

        public void setConditionName(String conditionName) {
            this.conditionName = conditionName;
        }

        public String getOperatorName() {
            return operatorName;
        }

        public void setOperatorName(String operatorName) {
            this.operatorName = operatorName;
        }

        public String getConditionValueName() {
            return conditionValueName;
        }

        public void setConditionValueName(String conditionValueName) {
            this.conditionValueName = conditionValueName;
        }

        public String getUnitCode() {
            return unitCode;
        }

        public void setUnitCode(String unitCode) {
            this.unitCode = unitCode;
        }

        public String getTimePoint() {
            return timePoint;
        }

        public void setTimePoint(String timePoint) {
            this.timePoint = timePoint;
        }

        public String getRepetition() {
            return repetition;
        }

        public void setRepetition(String repetition) {
            this.repetition = repetition;
        }

        public String getColorRGB() {
            return colorRGB;
        }

        public void setColorRGB(String colorRGB) {
            this.colorRGB = colorRGB;
        }
    }

    /**
     * One group of actions for a device type. Its delayTime is a boxed Integer that stays null
     * until set, unlike the primitive index on the outer bean.
     */
    public static class ActionsesBean implements Serializable{

        private Integer actionsId;
        private Integer deviceTypeId;
        private String deviceTypeName;
        private String pictureUrl;
        private Integer delayTime;
        /**
         * Null until set; once set, it holds this group's items in list order.
         */
        private List<ActionsItemsBean> actionsItems;

        public Integer getActionsId() {
            return actionsId;
        }

        public void setActionsId(Integer actionsId) {
            this.actionsId = actionsId;
        }

        public Integer getDeviceTypeId() {
            return deviceTypeId;
        }

        public void setDeviceTypeId(Integer deviceTypeId) {
            this.deviceTypeId = deviceTypeId;
        }

        /**
         * Returns null when no delay was set, so unboxing it to int without a check throws
         * NullPointerException.
         */
        public Integer getDelayTime() {
            return delayTime;
        }

        public void setDelayTime(Integer delayTime) {
            this.delayTime = delayTime;
        }

        public String getDeviceTypeName() {
            return deviceTypeName;
        }

        public void setDeviceTypeName(String deviceTypeName) {
            this.deviceTypeName = deviceTypeName;
        }

        public String getPictureUrl() {
            return pictureUrl;
        }

        public void setPictureUrl(String pictureUrl) {
            this.pictureUrl = pictureUrl;
        }

        /**
         * Hands out the live list, so adding or removing items through it changes this group.
         */
        public List<ActionsItemsBean> getActionsItems() {
            return actionsItems;
        }

        public void setActionsItems(List<ActionsItemsBean> actionsItems) {
            this.actionsItems = actionsItems;
        }

        /**
         * The leaf of the tree: one action item described entirely by strings, with no ids of its
         * own.
         */
        public static class ActionsItemsBean implements Serializable{

            private String functionName;
            private String functionParamName;
            private String unitCode;
            private String colorRGB;
            /**
             * Kept as a raw string; nothing in this class reads or validates it.
             */
            private String configDataField;
            private String pictureUrl;

            public String getFunctionName() {
                return functionName;
            }

            public void setFunctionName(String functionName) {
                this.functionName = functionName;
            }

            public String getFunctionParamName() {
                return functionParamName;
            }

            public void setFunctionParamName(String functionParamName) {
                this.functionParamName = functionParamName;
            }

            public String getUnitCode() {
                return unitCode;
            }

            public void setUnitCode(String unitCode) {
                this.unitCode = unitCode;
            }

            public String getColorRGB() {
                return colorRGB;
            }

            public void setColorRGB(String colorRGB) {
                this.colorRGB = colorRGB;
            }

            public String getConfigDataField() {
                return configDataField;
            }

            public void setConfigDataField(String configDataField) {
                this.configDataField = configDataField;
            }

            public String getPictureUrl() {
                return pictureUrl;
            }

            public void setPictureUrl(String pictureUrl) {
                this.pictureUrl = pictureUrl;
            }
        }
    }
}
