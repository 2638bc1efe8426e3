/*
 * Groups conditions of one type under a type name and type key, with each entry held in the nested
 * ConditionsBean. Groups are ordered by a fixed weight looked up from their type key, so sorting a
 * list of them puts DEVICE_DATA first, then LOCATION_ATTR, then TIMMING, then any other key.
 */
package scene.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

public class ConditionBean implements Serializable, Comparable<ConditionBean> {

    private String conditionTypeName;
    private String conditionTypeKey;
    private List<ConditionsBean> conditions;

    public String getConditionTypeName() {
        return conditionTypeName;
    }

    public void setConditionTypeName(String conditionTypeName) {
        this.conditionTypeName = conditionTypeName;
    }

    public String getConditionTypeKey() {
        return conditionTypeKey;
    }

    public void setConditionTypeKey(String conditionTypeKey) {
        this.conditionTypeKey = conditionTypeKey;
    }

    public List<ConditionsBean> getConditions() {
        return conditions;
    }

    public void setConditions(List<ConditionsBean> conditions) {
        this.conditions = conditions;
    }


    /**
     * Returns the other group's weight minus this one's, so a higher weight sorts earlier; for
     * DEVICE_DATA (3) against TIMMING (1) the result is 1 - 3 = -2 and the DEVICE_DATA group comes
     * first. Two groups with equal weight compare as 0.
     */
    @Override
    public int compareTo(@NonNull ConditionBean o) {
        sortWeight(o.getConditionTypeKey());
        return sortWeight(o.getConditionTypeKey()) - sortWeight(getConditionTypeKey());
    }

    /**
     * Maps a type key to its weight with an exact, case-sensitive string match; any other key,
     * including one differing only in case, gets 0 and sorts last. Switching on a null String
     * throws NullPointerException, so both groups need a type key set before they are compared.
     */
    private int sortWeight(String type) {
        switch (type) {
            case "LOCATION_ATTR":
                return 2;
            case "TIMMING":
                return 1;
            case "DEVICE_DATA":
                return 3;
            default:
                return 0;
        }
    }

    public static class ConditionsBean implements Serializable {

        private int conditionId;
        private String conditionName;
        private String icoUrl;
        private String conditionOptionName;
        /**
         * An int, so an icon resource id left unset reads as 0.
         */
        private int iconResId;
        private String deviceId;
        private UserConditionInstancesBean userConditionInstancesBean;

        public int getConditionId() {
            return conditionId;
        }

        public void setConditionId(int conditionId) {
            this.conditionId = conditionId;
        }

        public String getConditionName() {
            return conditionName;
        }

        public void setConditionName(String conditionName) {
            this.conditionName = conditionName;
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

        public int getIconResId() {
            return iconResId;
        }

        public void setIconResId(int iconResId) {
            this.iconResId = iconResId;
        }

        public UserConditionInstancesBean getUserConditionInstancesBean() {
            return userConditionInstancesBean;
        }

        public void setUserConditionInstancesBean(UserConditionInstancesBean userConditionInstancesBean) {
            this.userConditionInstancesBean = userConditionInstancesBean;
        }
    }
}
