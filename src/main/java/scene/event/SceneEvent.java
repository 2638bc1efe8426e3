/*
 * Event names as string constants; field names are camelCase but values are upper-case, so match
 * on the values.
 */
package scene.event;

public class SceneEvent {

    public static final String saveSceneSuccess = "SAVE_SCENE_SUCCESS";
    public static final String delSceneSuccess = "DEL_SCENE_SUCCESS";
    public static final String delSystemSceneSuccess = "DEL_SYSTEM_SCENE_SUCCESS";
    public static final String changeSceneName = "CHANGE_SCENE_NAME";
    public static final String delSceneCondition = "DEL_SCENE_CONDITION";
}
