/*
 * Holds one condition of a user's own scene. It carries ids for the condition, operator, query
 * parameter and type, the chosen value, a device id, display names, a unit, an icon link, a time
 * point, a repetition and an int icon resource id. Each accessor simply reads or replaces its
 * field, with no cross-field checks.
 */
package scene.model;

import java.io.Serializable;

/**
 * With no equals or hashCode overrides, list lookups of these beans match by identity only.
 */
public class UserConditionInstancesBean implements Serializable {

    /**
     * Boxed Integer ids stay null until set, so callers that unbox them must check first.
     */
    private Integer userConditionInstanceId;
    private Integer conditionId;
    private Integer operatorId;
    /**
     * The chosen value is kept as text, separate from the display form held in conditionValueName.
     */
    private String conditionValue;
    private Integer queryParamId;
    private String runDataField;
    private String deviceId;
    /**
     * conditionTypeKey and conditionTypeName are separate strings, and nothing here keeps them in
     * step with conditionTypeId.
     */
    private String conditionTypeKey;
    private String conditionTypeName;
    private String conditionOptionName;
    private String conditionName;
    private String operatorName;
    private String conditionValueName;
    private String unitCode;
    /**
     * A link kept as a string, distinct from iconResId further down.
     */
    private String icoUrl;
    /**
     * Time point and repetition are raw strings with no format check here.
     */
    private String timePoint;
    private String repetition;

    /**
     * Primitive int, so it reads 0 until set, unlike the boxed fields around it, which read null.
     */
    private int iconResId;

    /**
     * Declared after iconResId but boxed, so unlike iconResId it can be null.
     */
    private Integer conditionTypeId;

    public Integer getUserConditionInstanceId() {
        return userConditionInstanceId;
    }

    public void setUserConditionInstanceId(Integer userConditionInstanceId) {
        this.userConditionInstanceId = userConditionInstanceId;
    }

    public Integer getConditionId() {
        return conditionId;
    }

    public void setConditionId(Integer conditionId) {
        this.conditionId = conditionId;
    }

    public Integer getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(Integer operatorId) {
        this.operatorId = operatorId;
    }

    public String getConditionValue() {
        return conditionValue;
    }

    public void setConditionValue(String conditionValue) {
        this.conditionValue = conditionValue;
    }

    public Integer getQueryParamId() {
        return queryParamId;
    }

    public void setQueryParamId(Integer queryParamId) {
        this.queryParamId = queryParamId;
    }

    public String getRunDataField() {
        return runDataField;
    }

    public void setRunDataField(String runDataField) {
        this.runDataField = runDataField;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getConditionTypeKey() {
        return conditionTypeKey;
    }

    public void setConditionTypeKey(String conditionTypeKey) {
        this.conditionTypeKey = conditionTypeKey;
    }

    public String getConditionTypeName() {
        return conditionTypeName;
    }

    public void setConditionTypeName(String conditionTypeName) {
        this.conditionTypeName = conditionTypeName;
    }

    public String getConditionOptionName() {
        return conditionOptionName;
    }

    public void setConditionOptionName(String conditionOptionName) {
        this.conditionOptionName = conditionOptionName;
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

    public String getIcoUrl() {
        return icoUrl;
    }

    public void setIcoUrl(String icoUrl) {
        this.icoUrl = icoUrl;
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

    public int getIconResId() {
        return iconResId;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public Integer getConditionTypeId() {
        return conditionTypeId;
    }

    public void setConditionTypeId(Integer conditionTypeId) {
        this.conditionTypeId = conditionTypeId;
    }
}
