/*
 * Serializable holder of the activation expression for one sub-scene of a user scene.
 */
package scene.model;

import java.io.Serializable;

public class ConditionRelationBean implements Serializable {

    private int userSceneId;
    private int subSceneIndex;
    /**
     * Same spelling as the ACTIVATEEXPRESSION key in SceneParamContant.Scene.
     */
    private String activateExpression;

    /**
     * The no-argument constructor leaves both ids at 0 and the expression null until the setters
     * run; the other constructor sets all three at once.
     */
    public ConditionRelationBean(){}

    public ConditionRelationBean(int userSceneId, int subSceneIndex, String activateExpression) {
        this.userSceneId = userSceneId;
        this.subSceneIndex = subSceneIndex;
        this.activateExpression = activateExpression;
    }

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

    public String getActivateExpression() {
        return activateExpression;
    }

    public void setActivateExpression(String activateExpression) {
        this.activateExpression = activateExpression;
    }
}
