/*
 * Groups one sub-scene of a user scene: its index, a logical expression string, its condition list
 * and its action groups.
 */
package scene.model;

import java.io.Serializable;
import java.util.List;

/**
 * Offers both a no-arg constructor and a full one. The no-arg form leaves every field null,
 * including both lists.
 */
public class UserCustomSceneBean implements Serializable {

    /**
     * Boxed Integer, unlike the primitive index in SystemSceneDetailBean, so it may be null.
     */
    private Integer subSceneIndex;
    private String logicalExpression;
    private List<UserConditionInstancesBean> userConditionInstances;
    private List<UserActionsesBean> userActionses;

    public UserCustomSceneBean() {
    }

    /**
     * Stores the given lists by reference, so later changes by the caller show up in this bean.
     */
    public UserCustomSceneBean(Integer subSceneIndex,
                               String logicalExpression, List<UserConditionInstancesBean> userConditionInstances,
                               List<UserActionsesBean> userActionses) {
        this.subSceneIndex = subSceneIndex;
        this.logicalExpression = logicalExpression;
        this.userConditionInstances = userConditionInstances;
        this.userActionses = userActionses;
    }

    public Integer getSubSceneIndex() {
        return subSceneIndex;
    }

    public void setSubSceneIndex(Integer subSceneIndex) {
        this.subSceneIndex = subSceneIndex;
    }

    public String getLogicalExpression() {
        return logicalExpression;
    }

    public void setLogicalExpression(String logicalExpression) {
        this.logicalExpression = logicalExpression;
    }

    public List<UserConditionInstancesBean> getUserConditionInstances() {
        return userConditionInstances;
    }

    public void setUserConditionInstances(List<UserConditionInstancesBean> userConditionInstances) {
        this.userConditionInstances = userConditionInstances;
    }

    public List<UserActionsesBean> getUserActionses() {
        return userActionses;
    }

    public void setUserActionses(List<UserActionsesBean> userActionses) {
        this.userActionses = userActionses;
    }
}
