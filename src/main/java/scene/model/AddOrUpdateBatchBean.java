/*
 * Serializable bean for one condition instance of a user scene, as sent when adding or updating
 * conditions in a batch. It carries where the condition goes (user scene, sub-scene, existing
 * instance id), what it tests (condition type, id, operator, value, query parameter, device) and
 * timing text (time point and repetition). Every number is a wrapper type, so null marks a field
 * not set.
 */
package scene.model;

import java.io.Serializable;

public class AddOrUpdateBatchBean implements Serializable {

    private Integer subSceneIndex;
    private Integer conditionInstanceType;
    private Integer conditionTypeId;
    private Integer conditionId;
    private Integer operatorId;
    /**
     * conditionValue is text even though most other attributes are numeric ids, so any number it
     * carries stays in string form.
     */
    private String conditionValue;
    private Integer queryParamId;
    private String deviceId;
    /**
     * timePoint and repetition are both plain strings; this bean applies no format check to them.
     */
    private String timePoint;
    private String repetition;
    private Integer userSceneId;
    /**
     * userConditionInstanceId, timePoint and repetition have the same spelling as keys in
     * SceneParamContant.Scene; renaming a field loses that match.
     */
    private Integer userConditionInstanceId;

    public Integer getUserConditionInstanceId() {
        return userConditionInstanceId;
    }

    public void setUserConditionInstanceId(Integer userConditionInstanceId) {
        this.userConditionInstanceId = userConditionInstanceId;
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

    public Integer getConditionInstanceType() {
        return conditionInstanceType;
    }

    public void setConditionInstanceType(Integer conditionInstanceType) {
        this.conditionInstanceType = conditionInstanceType;
    }

    public Integer getConditionTypeId() {
        return conditionTypeId;
    }

    public void setConditionTypeId(Integer conditionTypeId) {
        this.conditionTypeId = conditionTypeId;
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

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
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
}
