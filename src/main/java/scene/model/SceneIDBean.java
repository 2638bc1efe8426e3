/*
 * Holds the scene returned after a personal scene is added or updated, with its id, name, picture
 * URL and summary.
 */
package scene.model;

import java.io.Serializable;

/**
 * 添加或更新个人情景返回的情景id
 */
public class SceneIDBean implements Serializable {

    /**
     * An Integer, so it reads null when the response carries no id.
     */
    private Integer userSceneId;
    private String sceneName;
    private String pictureUrl;
    private String summary;

    public Integer getUserSceneId() {
        return userSceneId;
    }

    public String getSceneName() {
        return sceneName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getSummary() {
        return summary;
    }
}
