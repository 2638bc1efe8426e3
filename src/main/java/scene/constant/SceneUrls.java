/*
 * Holds the relative request paths of the scene services as string constants. Two private prefixes
 * end in a slash, and most paths in Scene are built by appending a segment to one of them, often
 * ending in a version segment such as /v1.1. Because every value is a compile-time constant
 * expression, it is inlined into the classes that use it, so changing a path means recompiling
 * those callers too.
 */
package scene.constant;

public final class SceneUrls {

    /**
     * Prefix used only by the three USERCONDITION* paths; the segment appended after it must not
     * start with a slash, since the prefix already ends with one.
     */
    private static final String SCENE = "/v1/app/expert/scene/";
    /**
     * Prefix for nearly all other Scene paths; for example USERSCENE + "start/v1.1" gives
     * "/v1/app/expert/userScene/start/v1.1".
     */
    private static final String USERSCENE = "/v1/app/expert/userScene/";

    public static class Scene {

        /**
         * URL_V12 and URL_V13 are only version segments with no path in front of them, unlike the
         * full paths below.
         */
        public static final String URL_V12 = "/v1.2";
        public static final String URL_V13 = "/v1.3";
        public static final String USERCONDITIONLIST = SCENE + "condition/userConditionList/v1.1";
        /**
         * USERCONDITIONDETAILS and USERCONDITIONDETAIL differ only by the trailing s in
         * "userConditionDetails", so they are two distinct paths.
         */
        public static final String USERCONDITIONDETAILS = SCENE + "condition/userConditionDetails/v1.1";
        public static final String USERCONDITIONDETAIL = SCENE + "condition/userConditionDetail/v1.1";
        public static final String ACTIONS = USERSCENE + "actions/list";
        public static final String DEVICEFUNCTIONLIST = USERSCENE + "actions/deviceFunctionList/v1.1";
        public static final String USERACTION_ADDORUPDATE = USERSCENE + "actions/userActions/addOrUpdate";
        public static final String CONDITION_INSTANCE_DELETE_ACTION = USERSCENE + "actions/userActions/delete/v1.1";
        public static final String USERACTION_ADDORUPDATE1 = USERSCENE + "actions/userActions/addOrUpdateByStrParam/v1.1";
        public static final String CONDITION_INSTANCE_INDEVICELIST = USERSCENE + "actions/inDeviceList/v1.1";
        public static final String CONDITION_INSTANCE = USERSCENE + "conditionInstance/list";
        public static final String USER_CONDITION_INSTANCE = USERSCENE + "conditionInstance/userConditionInstance/list";
        public static final String CONDITION_ADDORUPDATEBATCHBYSTRPARAM = USERSCENE + "conditionInstance/userConditionInstance/addOrUpdateBatchByStrParam/v1.1";
        public static final String CONDITION_INSTANCE_ADDORUPDATE = USERSCENE + "conditionInstance/userConditionInstance/addOrUpdate";
        public static final String CONDITION_INSTANCE_GETTIMING = USERSCENE + "conditionInstance/userConditionInstance/getTiming";
        public static final String CONDITION_INSTANCE_SETTIMING = USERSCENE + "conditionInstance/userConditionInstance/setTiming";
        public static final String CONDITION_INSTANCE_DELETE = USERSCENE + "conditionInstance/userConditionInstance/delete/v1.1";
        public static final String CONDITION_INSTANCE_OPTIONLIST = USERSCENE + "conditionInstance/optionList";
        public static final String CONDITION_INSTANCE_OPTIONTWOLIST = USERSCENE + "conditionInstance/optionList2nd";
        public static final String CONDITION_SETCONDITIONRELATION = USERSCENE + "conditionInstance/userConditionInstance/setConditionRelation/v1.1";
        /**
         * SCENE_LIST uses version v1.2, unlike the v1.1 suffix on most other versioned paths.
         */
        public static final String SCENE_LIST = USERSCENE + "sceneList/v1.2";
        public static final String SYSTEM_SCENE_DEVICE = USERSCENE + "sceneDevices/v1.1";
        public static final String CONDITION_INSTANCE_USERACTIONSLIST = USERSCENE + "actions/userActions/list";
        /**
         * CONDITION_INSTANCE_USERSCENE_ADDORUPDATE has no version segment, while ADDORUPDATE is
         * the same path with /v1.1 appended; the caller picks the one whose version it expects.
         */
        public static final String CONDITION_INSTANCE_USERSCENE_ADDORUPDATE = USERSCENE + "addOrUpdate";
        public static final String SYSTEMSCENEDETAIL = USERSCENE + "getSubScene/v1.1";
        /**
         * USER_ACTIONS is an alias that holds exactly the same string as
         * CONDITION_INSTANCE_USERACTIONSLIST.
         */
        public static final String USER_ACTIONS = CONDITION_INSTANCE_USERACTIONSLIST;
        public static final String DELETE_ACTION_BATCH = USERSCENE + "actions/userActions/deleteBatch/v1.1";
        public static final String DELETE_CONDITION_BATCH = USERSCENE + "conditionInstance/userConditionInstance/deleteBatch/v1.1";
        public static final String START = USERSCENE + "start/v1.1";
        public static final String STOP = USERSCENE + "stop/v1.1";
        public static final String DELETE = USERSCENE + "delete/v1.1";
        public static final String ACTION_ADDORUPDATEBATCHBYSTRPARAM = USERSCENE + "actions/userActions/addOrUpdateBatchByStrParam/v1.1";
        public static final String ADDORUPDATE = USERSCENE + "addOrUpdate/v1.1";
        public static final String SET_CONDITION = USERSCENE + "conditionInstance/userConditionInstance/setConditionRelationBatch/v1.1";
        public static final String CONDITION_INSTANCE_GETUSERSUBSCENE = USERSCENE + "getUserSubScene";
        public static final String CONDITION_INSTANCE_DELETEUSERSUBSCENE = USERSCENE + "deleteUserSubScene";
        public static final String CONDITION_INSTANCE_GETMAININFO = USERSCENE + "getMainInfo";
        public static final String SCENE_ADAPTATION = USERSCENE + "sceneAdaptation";
        public static final String SCENE_READAPTATION = USERSCENE + "sceneReAdaptation/v1.1";
        public static final String DEFAULT_SCENE_NAME = USERSCENE + "defaultSceneName/v1.1";
        public static final String USER_SCENE_DEVICE = USERSCENE + "userSceneDevices";
        public static final String DELETE_DEVICE = USERSCENE + "sceneDevice/delete";

        //oem接口
        public static final String CITY_LIST = "/v1/app/customization/scene/commons/cityList";
        public static final String USER_SCENE_LIST = "/v1/app/customization/userScene/userSceneList/v1.1";
        public static final String SYSTEM_SCENE_LIST = "/v1/app/customization/scene/systemScene/list";
        public static final String TOP_OPERATE = "/v1/app/customization/userScene/userSceneTopOperate";
        public static final String SYSTEM_SCENE_IGNORE = "/v1/app/customization/scene/systemScene/ignore";

    }

}
