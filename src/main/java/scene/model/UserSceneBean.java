/*
 * Holds one scene of the user as display data and status values, each a boxed number or string
 * that stays null until set.
 */
package scene.model;

import java.io.Serializable;

/**
 * Accessors only, with no equals or hashCode, so instances match by identity.
 */
public class UserSceneBean implements Serializable {

    /**
     * userSceneId and sceneId are separate ids, both boxed and nullable.
     */
    private Integer userSceneId;
    private Integer sceneId;
    private String sceneName;
    private String pictureUrl;
    private String animationUrl;
    /**
     * runStatus, validity and addedStatus are Integer codes. Nothing here limits their range or
     * unboxes them, so a missing value stays null.
     */
    private Integer runStatus;
    private Integer validity;

    /**
     * 场景简介
     */
    private String summary;
    /**
     * 场景执行时间
     */
    private Integer runDuration;

    private Integer addedStatus;

    /**
     * Boxed Integer like the status fields above, so callers that unbox it need a null check.
     */
    private Integer topSign;

    public Integer getUserSceneId() {
        return userSceneId;
    }

    public void setUserSceneId(Integer userSceneId) {
        this.userSceneId = userSceneId;
    }

    public Integer getSceneId() {
        return sceneId;
    }

    public void setSceneId(Integer sceneId) {
        this.sceneId = sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getAnimationUrl() {
        return animationUrl;
    }

    public void setAnimationUrl(String animationUrl) {
        this.animationUrl = animationUrl;
    }

    public Integer getRunStatus() {
        return runStatus;
    }

    public void setRunStatus(Integer runStatus) {
        this.runStatus = runStatus;
    }

    public Integer getValidity() {
        return validity;
    }

    public void setValidity(Integer validity) {
        this.validity = validity;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Integer getRunDuration() {
        return runDuration;
    }

    /**
     * Replaces the duration as given, null included, with no range check.
     */
    public void setRunDuration(Integer runDuration) {
        this.runDuration = runDuration;
    }

    public Integer getAddedStatus() {
        return addedStatus;
    }

    public void setAddedStatus(Integer addedStatus) {
        this.addedStatus = addedStatus;
    }

    public Integer getTopSign() {
        return topSign;
    }

    public void setTopSign(Integer topSign) {
        this.topSign = topSign;
    }
}
