/*
 * Read-only data for one user scene condition: its ids, name, unit code, the operators it allows
 * and the parameters it can take, with operators and parameters held in the two nested beans.
 * Every class here has only getters, so the shown code never changes a value after the object is
 * created.
 */
package scene.model;

import java.io.Serializable;
import java.util.List;

/**
 * 用户情景条件详情：运算符与可选参数
 */
public class ConditionDetailBean implements Serializable {

    private int conditionId;
    /**
     * Unlike conditionId, this is an Integer and can be null when no type is set; conditionId
     * reads 0 when unset.
     */
    private Integer conditionTypeId;
    private String conditionName;
    /**
     * Decides how queryParams is read: when it is 1, each parameter name is a range such as
     * [0,100] rather than a single option.
     */
    private int paramStyleId;
    private String unitCode;
    /**
     * Has no default value, so it stays null when no operators were set; callers must check before
     * iterating.
     */
    private List<OperatorsBean> operators;
    private List<QueryParamsBean> queryParams;

    public int getConditionId() {
        return conditionId;
    }

    public Integer getConditionTypeId() {
        return conditionTypeId;
    }

    public String getConditionName() {
        return conditionName;
    }

    public int getParamStyleId() {
        return paramStyleId;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public List<OperatorsBean> getOperators() {
        return operators;
    }

    public List<QueryParamsBean> getQueryParams() {
        return queryParams;
    }

    /**
     * 运算符
     */
    public static class OperatorsBean implements Serializable {

        private int operatorId;
        private String operatorName;
        private String operatorCode;

        public int getOperatorId() {
            return operatorId;
        }

        public String getOperatorName() {
            return operatorName;
        }

        public String getOperatorCode() {
            return operatorCode;
        }
    }

    /**
     * 参数；paramStyleId 为 1 时名称是一个区间，如 [0,100]
     */
    public static class QueryParamsBean implements Serializable {

        private int queryParamId;
        private String queryParamName;
        /**
         * Kept as a String even for numeric parameters; any parsing is left to the caller.
         */
        private String queryParamValue;

        public int getQueryParamId() {
            return queryParamId;
        }

        public String getQueryParamName() {
            return queryParamName;
        }

        public String getQueryParamValue() {
            return queryParamValue;
        }
    }
}
