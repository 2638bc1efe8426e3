/*
 * Serializable description of one device function: its id, device type, name, parameter style,
 * config field and the list of parameter choices held as FunctionParamsBean entries.
 */
package scene.model;

import java.io.Serializable;
import java.util.List;

public class DeviceFunctionListBean implements Serializable {
   /**
    * deviceFunctionId and paramStyleId are stored as Integer but their accessors take and return
    * int, so the setters autobox the value and the getters unbox it.
    */
   private Integer deviceFunctionId;
   private Integer deviceTypeId;
   private String deviceFunctioinName;
    private Integer paramStyleId;
    private String configDataField;
    /**
     * The list is stored and returned as the same reference, so edits through the getter change
     * this bean's list.
     */
    private List<FunctionParamsBean> functionParams;
    /**
     * functionParamName is a single name kept beside the list, separate from the names inside each
     * FunctionParamsBean.
     */
    private String functionParamName;

    public String getFunctionParamName() {
        return functionParamName;
    }

    public void setFunctionParamName(String functionParamName) {
        this.functionParamName = functionParamName;
    }

    public int getDeviceFunctionId() {
        return deviceFunctionId;
    }

    public void setDeviceFunctionId(int deviceFunctionId) {
        this.deviceFunctionId = deviceFunctionId;
    }

    public String getDeviceFunctioinName() {
        return deviceFunctioinName;
    }

    public void setDeviceFunctioinName(String deviceFunctioinName) {
        this.deviceFunctioinName = deviceFunctioinName;
    }

    public Integer getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(Integer deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public int getParamStyleId() {
        return paramStyleId;
    }

    public void setParamStyleId(int paramStyleId) {
        this.paramStyleId = paramStyleId;
    }

    public String getConfigDataField() {
        return configDataField;
    }

    public void setConfigDataField(String configDataField) {
        this.configDataField = configDataField;
    }

    public List<FunctionParamsBean> getFunctionParams() {
        return functionParams;
    }

    public void setFunctionParams(List<FunctionParamsBean> functionParams) {
        this.functionParams = functionParams;
    }
}
