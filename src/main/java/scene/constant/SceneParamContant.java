/*
 * Groups the string keys and two integer constants that scene code shares, so each reader and
 * writer of the same entry uses one spelling. Nested static classes split the keys by topic:
 * scenes, rooms, houses, sections, paging and one device key.
 */
package scene.constant;

public class SceneParamContant {

    public static final String PAYLOAD = "payload";
    public static final int DEVICE_MISSING_1 = 103003025;
    public static final int DEVICE_MISSING_2 = 103003041;

    public static class Scene {
        /**
         * Scene.DEVICEID is "deviceId" while CSleep.BUNDLE_DEVID is "devId"; they are different
         * keys and cannot stand in for each other.
         */
        public static final String DEVICEID = "deviceId";

        //场景
        public static final String SCENE_ID = "sceneId";//情景id
        public static final String SCENE_NAME = "sceneName";//情景名称
        public static final String USER_SCENE_ID = "userSceneId";

        //子场景
        public static final String SUB_SCENE_INDEX = "subSceneIndex";
        public static final String ACTIVATEEXPRESSION = "activateExpression";

        //条件实例
        public static final String TYPE = "type";
        public static final String DEVICENAME = "deviceName";
        public static final String SUMMARY = "summary";//条件摘要
        public static final String USER_CONDITION_INSTANCE_ID = "userConditionInstanceId";

        //主动定时
        public static final String TIMEPOINT = "timePoint";
        public static final String REPETITION = "repetition";

        //动作实例
        public static final String USER_ACTIONS_ID = "userActionsId";
        /**
         * The value "DevideConditionsBean" is spelled differently from the constant name, so code
         * must refer to the constant; retyping the string from the name would miss the entry.
         */
        public static final String DEVICE_CONDITIONS_BEAN = "DevideConditionsBean";
        public static final String ACTIONSBEAN = "ActionsBean";
        /**
         * The value "UserActionsesBean" also differs from the constant name USERACTIONSBEAN.
         */
        public static final String USERACTIONSBEAN = "UserActionsesBean";

        //扫描情景
        public static final String USER_SCENE_BEAN = "userSceneBean";
        public static final String SYSTEM_SCENE_BEAN = "systemSceneBean";

        //自定义情景
        public static final String IS_USER_SCENE = "isUserScene";
        public static final String IS_NEW_SCENE = "isNewScene";
        public static final String UPLOAD_PIC = "uploadPic";
        public static final String USER_CUSTOM_SCENE = "userCustomScene";
        public static final String USERSUBACTIONSMODEL = "UserSubActionsModel";
    }

    /**
     * 房间
     */
    public static class Room {
        public static final String ROOM_ID = "roomId";
    }

    /**
     * 房屋
     */
    public static class House {
        public static final String HOUSE_ID = "houseId";
    }

    /**
     * 分区
     */
    public static class Section {
        public static final String RUN_STATUS = "runStatus";
    }

    /**
     * 分页
     */
    public static class Pager {
        /**
         * The three paging keys name separate entries; nothing here ties them together or supplies
         * defaults.
         */
        public static final String PAGED = "paged";
        public static final String PAGEROWS = "pageRows";
        public static final String PAGEINDEX = "pageIndex";
    }

    public static class CSleep {
        public static final String BUNDLE_DEVID = "devId";
    }

}
