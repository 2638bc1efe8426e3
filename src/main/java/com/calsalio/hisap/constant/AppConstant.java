/*
 * Shared constants for the app: intent and preference keys, device status codes, paging values,
 * delays, relative page paths, app credentials, ad position ids and analytics meta-data names.
 */
package com.calsalio.hisap.constant;

public interface AppConstant {
    int DEVICE_ONLINE = 1;//设备在线状态
    int DEVICE_OFFLINE = 2;//设备离线状态

    String DEVICE_BEAN = "device_bean";//设备信息
    String DEVICE_NOT_EXIST = "device_not_exist";//设备不存在
    String DEVICE_BIND = "device_bind";//设备绑定成功
    String IS_VIRTUAL = "is_virtual";//是否直连设备
    String DEVICE_UNBIND = "unbind";//设备解绑成功
    String DEVICE_UPDATE = "device_update";//设备更新成功
    /**
     * Shares the value 2 with DEVICE_OFFLINE, PAGE_INDEX and UNAVAILABLE, so a raw 2 takes its
     * meaning only from the field it was compared against.
     */
    int DEVICE_ERROR = 2;//设备出现异常情况


    String ONLINE_STATUS = "online_status";//设备在线状态

    //默认分类
    int PAGE_APPBTNLIST = 1;//首页显示App列表
    int PAGE_INDEX = 2;//主页按钮标志
    int PAGE_MENU = 3;//菜谱标志
    int PAGE_ROWS = 10;//每次请求返回多少条数据

    String H5_DOWNLOAD_ERROR = "h5_download_error";//H5下载页下载失败

    //首页wifi状态
    String NETWORK_AVAILABLE = "network_available";//wifi 可用状态
    int AVAILABLE = 1;//wifi 可用转态
    int UNAVAILABLE = 2;//wifi 不可用状态


    String APP_PREFERENCE = "app";
    String LATEST_APP_VERSION = "latest_app_version";//最新应用版本号
    String LATEST_RECORD_HEIGHT = "latest_record_height";//录音时录音View的高度


    String SP_FIRST_USE = "sp_first_use";//第一次使用 true:使用 false:未使用


    String KEY_KEYBOARD_HEIGHT = "key_keyboard_height";//键盘高度


    int DELAY_TIME = 300;//延迟切换刷新设备时间

    /**
     * These page paths begin with "/" and have no host part, so they have to be joined to a host
     * before use.
     */
    String PATH_SHARE_APP_LOGO_URL = "/manages/mobile/cHousehold/wiseHome/static/img/logo.png";
    String PATH_SHARE_MENU_URL = "/manages/mobile/cHousehold/cookbook/page/recipeDetails.html";
    String APP_SHARE_DOWNLOAD_URL = "/manages/mobile/cHousehold/wiseHome/page/index.html";
    /**
     * The trailing "?" leaves room for a query string, and SHARE_ADD begins with "&" so it can
     * follow one. For example, PATH_OPERATE_MSG + "id=5" + SHARE_ADD ends in
     * "index.html?id=5&appSchemes=HETcappliances".
     */
    String PATH_OPERATE_MSG = "/manages/mobile/cHousehold/cOperation/page/index.html?";
    String SHARE_ADD = "&appSchemes=HETcappliances";

    String PATH_FIND_NEWS_DETAIL_URL = "/manages/mobile/cHousehold/cHouse/page/index.html";
    /**
     * ApplianceApplication uses APP_ID as the AppDelegate app id, as the appId HTTP common
     * parameter and in the User-Agent. APP_SECRET goes to AppDelegate.setAppSecret.
     */
    String APP_ID = "YOUR_APP_ID";

    String APP_SECRET = "YOUR_APP_SECRET";

    String IS_HAVE_GUIDE = "isHaveSceneGuide";//是否有场景引导页


    /**
     * 广告位置id
     */
    String ADVERTISEMENT_POSITION = "110";
    /**
     * The key for cached data of ad positions 111 and 118, which match MAIN_POSITION and
     * MAIN_POSITION2 below.
     */
    String ADV_LIST_BEAN_111_118 = "advListBean9";//广告位111、118数据
    String MAIN_POSITION = "111";
    String MAIN_POSITION2 = "118";
    String MOVIE_POSITION = "112";
    String FIND_1 = "113";
    String FIND_2 = "114";
    String FIND_3 = "115";
    String FIND_4 = "116";
    String ADV_CONTENT_BEAN = "advContentBean";//广告条目内容数据
    /**
     * These are manifest meta-data names, not values. ApplianceApplication reads their values with
     * PackageManagerUitls.getMetaData and passes them to MobclickAgent as key and channel.
     */
    String UM_APPKEY = "UMENG_APPKEY";
    String UM_CHANNEL = "UMENG_CHANNEL";


    /**
     * 跳转
     */
    String TESTSYSTEMSCENE_ONE = "TestSystemScene_one";
    String TESTSYSTEMSCENE_TWO = "TestSystemScene_two";

    String FIRST_TO_SCENEDETAILACTIVITY = "firsttoscenedetailactivity";
    String FIRST_TO_SCENEDIYCONDITIONACTIVITY = "firsttoscenediyconditionactivity";
    /**
     * -1 is the same value as Android's View.NO_ID, the id of a view that was never given one.
     */
    int NO_VIEW_ID = -1;


    String VOICE_SWITCH_STATUS = "voice_switch_status";
    String CACHE_VOICE_ERROR_DATA = "cache_voice_error_data";

    int FRESH_TIME = 1500;


    /**
     * menu id
     */
    String MENU_ID = "menu_id";
    String MENU_BEAN = "menu_bean";
    String MENU_TYPE_BEAN = "type_bean";
    String MENU_CLOCK_BEAN = "clock_bean";


    //来源标识
    int FROM_NORMAL = 0;
    /**
     * Source flag: FROM_NORMAL (0) is an ordinary entry, and FROM_ADV (1) is an entry reached from
     * an advertisement.
     */
    int FROM_ADV = 1;


    /**
     * 设备分享状态
     */
    int DEVICE_SHARE = 1;

    int DELAY_TIME_FOR_LOADING = 800;//加载或刷新loading的延迟时间（毫秒）

}
