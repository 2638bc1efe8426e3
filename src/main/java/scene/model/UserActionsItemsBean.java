/*
 * Holds one action item of a user scene: its function and parameter ids, display names, chosen
 * value, config field, unit and colour, with no logic beyond the accessors.
 */
package scene.model;

import java.io.Serializable;

public class UserActionsItemsBean implements Serializable{

    /**
     * Boxed Integer that stays null until set, like functionParamId at the end of the list.
     */
    private Integer deviceFunctionId;
    private String deviceFunctionName;
    private String functionParamName;
    /**
     * The chosen value is kept as text whatever its unit; the unitCode and colorRGB beside it are
     * plain strings with no format check.
     */
    private String actionParamValue;
    private String configDataField;
    private String unitCode;
    private String colorRGB;
    /**
     * Declared last, after the strings. It is an Integer here, while ActionsItem in
     * UploadActionBean keeps a field of the same name as a String.
     */
    private Integer functionParamId;

    public Integer getDeviceFunctionId() {
        return deviceFunctionId;
    }

    public void setDeviceFunctionId(Integer deviceFunctionId) {
        this.deviceFunctionId = deviceFunctionId;
    }

    public String getDeviceFunctionName() {
        return deviceFunctionName;
    }

    public void setDeviceFunctionName(String deviceFunctionName) {
        this.deviceFunctionName = deviceFunctionName;
    }

    public String getFunctionParamName() {
        return functionParamName;
    }

    public void setFunctionParamName(String functionParamName) {
        this.functionParamName = functionParamName;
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

    public Integer getFunctionParamId() {
        return functionParamId;
    }

    public void setFunctionParamId(Integer functionParamId) {
        this.functionParamId = functionParamId;
    }
}
