/*
 * Serializable bean for one function parameter choice: its id, name and value as text.
 */
package scene.model;

import java.io.Serializable;

public class FunctionParamsBean implements Serializable {
    /**
     * An int, so an id that was never set reads as 0.
     */
    private int functionParamId;
    private String functionParamName;
    /**
     * The value is a String even when it represents a number.
     */
    private String functionParamValue;

    public int getFunctionParamId() {
        return functionParamId;
    }

    public void setFunctionParamId(int functionParamId) {
        this.functionParamId = functionParamId;
    }

    public String getFunctionParamValue() {
        return functionParamValue;
    }

    public void setFunctionParamValue(String functionParamValue) {
        this.functionParamValue = functionParamValue;
    }

    public String getFunctionParamName() {
        return functionParamName;
    }

    public void setFunctionParamName(String functionParamName) {
        this.functionParamName = functionParamName;
    }
}
