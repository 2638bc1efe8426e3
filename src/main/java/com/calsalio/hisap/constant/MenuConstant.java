/*
 * Pairs each cookbook API path with an int request code; each code is declared right after its
 * path. The paths start with "/" and carry no host, so they are joined to a base address before
 * being requested.
 */
package com.calsalio.hisap.constant;

public class MenuConstant {
    public static final String GET_MENU_LIST_URL = "/v1/app/customization/cookbook/menu/menuList";
    /**
     * Codes go up by 2, from 1004 to 1030, giving fourteen endpoints with one code each; the next
     * value in the sequence is 1032.
     */
    public static final int GET_MENU_LIST = 1004;
    public static final String GET_MENU_BYID_URL = "/v1/app/customization/cookbook/menu/getMenuByMenuId";
    public static final int GET_MENU_BYID = 1006;
    public static final String GET_TOP_MENU_BYRAND_URL = "/v1/app/customization/cookbook/menu/getTopMenuByRand";
    public static final int GET_TOP_MENU_BYRAND = 1008;
    public static final String GET_SEARCH_LIST_URL = "/v1/app/customization/cookbook/menu/search";//菜谱搜索点播
    public static final int GET_SEARCH_LIST = 1010;
    public static final String GET_MENU_TYPE_URL = "/v1/app/customization/cookbook/menu/type";//获取所有菜谱分类
    public static final int GET_MENU_TYPE = 1012;
    public static final String GET_MENU_BANNER_URL = "/v1/app/customization/cookbook/menu/label";
    public static final int GET_MENU_BANNER = 1014;
    public static final String GET_MENU_OPED_URL = "/v1/app/customization/cookbook/menu/oped";
    public static final int GET_MENU_OPED = 1016;
    public static final String MENU_SHARE_URL = "/v1/app/customization/cookbook/menu/share";
    public static final int MENU_SHARE = 1018;

    /**
     * The paths from here on sit under /user/ rather than /menu/ and cover per-user data: like and
     * favourite state, the favourites list, and recipe clocks.
     */
    public static final String GET_MENU_OPE_URL = "/v1/app/customization/cookbook/user/ope";// 获取点赞收藏状态
    public static final int GET_MENU_OPE = 1020;
    public static final String GET_FAVORITE_LIST_URL = "/v1/app/customization/cookbook/user/getFavoriteList";// 获取收藏列表
    public static final int GET_FAVORITE_LIST = 1022;
    public static final String SET_CLOCK_URL = "/v1/app/customization/cookbook/user/setClock";// 设定闹钟
    public static final int SET_CLOCK = 1024;
    public static final String GET_CLOCK_URL = "/v1/app/customization/cookbook/user/getClock";// 获取闹钟信息
    public static final int GET_CLOCK = 1026;
    public static final String CANCEL_CLOCK_URL = "/v1/app/customization/cookbook/user/cancelClock";// 删除闹钟
    public static final int CANCEL_CLOCK = 1028;
    public static final String GET_ALL_CLOCK_URL = "/v1/app/customization/cookbook/user/getAllClock";// 获取所有闹钟
    public static final int GET_ALL_CLOCK = 1030;





}
