/*
 * Builds and issues the network requests for the cookbook screens: listing, searching, detail, top
 * picks, types, labels, per-menu and per-user operations, sharing, favorites and cooking clocks.
 * Every method follows the same path: it collects its arguments as string parameters in a
 * HetParamsMerge builder, sets the same fixed flags (https on, sign off, access token on,
 * timestamp on), and passes the endpoint and the built parameters to a method of the inherited api
 * object. The resulting Observable is then passed through the shared RxSchedulers.io_main
 * transformer before it is returned. No state is kept between calls, so the methods may be called
 * in any order.
 */
package com.calsalio.hisap.ui.activity.menu;

import com.calsalio.basic.base.BaseRetrofit;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.api.MenuApi;
import com.calsalio.hisap.model.menu.ClockBean;
import com.calsalio.hisap.model.menu.MenuBean;
import com.calsalio.hisap.model.menu.MenuListBean;
import com.calsalio.hisap.model.menu.MenuTypeBean;

import java.util.ArrayList;

import rx.Observable;

/**
 * @Description 发现菜谱功能的Model层
 */
public class FindMenuModel extends BaseRetrofit<MenuApi> implements MenuConstract.Model {

    /**
     * Requests one page of menus of a given type, which is sent under the key typeId.
     */
    @Override
    public Observable<ApiResult<MenuListBean>> getMenuList(int type, int pageIndex, int pageRows) {
        // Each request passes its endpoint twice, to the api call and to setPath, so a change to
        // one string must be made to the other. Ints are turned into strings by concatenation, so
        // pageIndex 2 is sent as "2".
        return api.getMenuList(
                "/v1/app/customization/cookbook/menu/menuList",
                new HetParamsMerge()
                        .add("typeId", type + "")
                        .add("pageIndex", pageIndex + "")
                        .add("pageRows", pageRows + "")
                        .setPath("/v1/app/customization/cookbook/menu/menuList")
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.<ApiResult<MenuListBean>>io_main());
    }

    /**
     * Unlike the other queries, the detail comes back as a raw String rather than an ApiResult, so
     * the caller has to parse the body itself.
     */
    @Override
    public Observable<String> getMenuDetail(int menuId) {
        // Only menuId is sent, along with the same builder flags as every other request here.
        return api.getMenuString(
                "/v1/app/customization/cookbook/menu/getMenuByMenuId",
                new HetParamsMerge()
                        .add("menuId", menuId + "")
                        .setPath("/v1/app/customization/cookbook/menu/getMenuByMenuId")
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()).compose(RxSchedulers.<String>io_main());
    }

    /**
     * Fetches a list of top menus, sending num and topNum as separate parameters; how the two
     * counts relate is up to the server.
     */
    @Override
    public Observable<ApiResult<ArrayList<MenuBean>>> getTopMenus(int num, int topNum) {
        // The result is an ApiResult wrapping an ArrayList of MenuBean, the same shape that
        // getMenusByLabel returns.
        return api.getMenus(
                "/v1/app/customization/cookbook/menu/getTopMenuByRand",
                new HetParamsMerge()
                        .add("num", num + "")
                        .add("topNum", topNum + "")
                        .setPath("/v1/app/customization/cookbook/menu/getTopMenuByRand")
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.<ApiResult<ArrayList<MenuBean>>>io_main());
    }

    /**
     * Pages through the search results for a keyword. The keyword goes out as searchDesc, and the
     * result is a MenuListBean like getMenuList's.
     */
    @Override
    public Observable<ApiResult<MenuListBean>> searchMenus(String key, int pageIndex, int pageRows) {

        // The search request goes through api.getMenuDetail with the search endpoint. The key is
        // added as given, with no conversion.
        return api.getMenuDetail(
                "/v1/app/customization/cookbook/menu/search",
                new HetParamsMerge()
                        .add("searchDesc", key)
                        .add("pageIndex", pageIndex + "")
                        .add("pageRows", pageRows + "")
                        .setPath("/v1/app/customization/cookbook/menu/search")
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()).compose(RxSchedulers.<ApiResult<MenuListBean>>io_main());
    }

    /**
     * Loads the menu types under the parent type given by parentId.
     */
    @Override
    public Observable<ApiResult<ArrayList<MenuTypeBean>>> getMenuTypes(int parentId) {
        // parentId becomes a string by concatenation, so parentId 0 is sent as "0".
        return api.getMenuTypes(
                "/v1/app/customization/cookbook/menu/type",
                new HetParamsMerge()
                        .add("parentId", parentId + "")
                        .setPath("/v1/app/customization/cookbook/menu/type")
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.<ApiResult<ArrayList<MenuTypeBean>>>io_main());

    }

    /**
     * Loads the menus tagged with one label.
     */
    @Override
    public Observable<ApiResult<ArrayList<MenuBean>>> getMenusByLabel(int labelId) {
        // Only labelId is sent, through api.getMenuItems.
        return api.getMenuItems(
                "/v1/app/customization/cookbook/menu/label",
                new HetParamsMerge()
                        .add("labelId", labelId + "")
                        .setPath("/v1/app/customization/cookbook/menu/label")
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()).compose(RxSchedulers.<ApiResult<ArrayList<MenuBean>>>io_main());
    }

    /**
     * Applies an operation to a menu. The type argument is sent as opeType, and the server replies
     * with an Integer payload.
     */
    @Override
    public Observable<ApiResult<Integer>> operateMenu(int type, int menuId) {
        // The menu-level oped endpoint lies under cookbook/menu, while userOperateMenu uses
        // cookbook/user/ope; both take opeType and menuId.
        return api.getMenuCount(
                "/v1/app/customization/cookbook/menu/oped",
                new HetParamsMerge()
                        .add("opeType", type + "")
                        .add("menuId", menuId + "")
                        .setPath("/v1/app/customization/cookbook/menu/oped")
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.<ApiResult<Integer>>io_main());
    }


    /**
     * Requests the share data for a menu, which comes back as a String payload.
     */
    @Override
    public Observable<ApiResult<String>> shareMenu(int menuId) {
        return api.getMenuText(
                "/v1/app/customization/cookbook/menu/share",
                new HetParamsMerge()
                        .add("menuId", menuId + "")
                        .setPath("/v1/app/customization/cookbook/menu/share")
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * Runs a per-user operation on a menu. Its parameters match operateMenu's, but the endpoint
     * differs and the reply carries a String rather than an Integer.
     */
    @Override
    public Observable<ApiResult<String>> userOperateMenu(int opeType, int menuId) {
        // Both values become strings by concatenation, so opeType 1 and menuId 42 are sent as "1"
        // and "42".
        return api.getMenuStatus(
                "/v1/app/customization/cookbook/user/ope",
                new HetParamsMerge()
                        .add("opeType", opeType + "")
                        .add("menuId", menuId + "")
                        .setPath("/v1/app/customization/cookbook/user/ope")
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * Pages through the current user's favorite menus; there is no type or key filter, only
     * pageIndex and pageRows.
     */
    @Override
    public Observable<ApiResult<MenuListBean>> getFavoriteList(int pageIndex, int pageRows) {
        return api.getMenuSummary(
                "/v1/app/customization/cookbook/user/getFavoriteList",
                new HetParamsMerge()
                        .add("pageIndex", pageIndex + "")
                        .add("pageRows", pageRows + "")
                        .setPath("/v1/app/customization/cookbook/user/getFavoriteList")
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.<ApiResult<MenuListBean>>io_main());
    }


    /**
     * Sets a clock for a menu. The name, start time and bell strings are sent as given, and only
     * menuId and minutes are converted from int.
     */
    @Override
    public Observable<ApiResult<String>> setClock(int menuId, String name, String startTime, int minutes, String bell) {
        // This request carries the most parameters of any here: five values plus the standard
        // flags.
        return api.postMenuForm(
                "/v1/app/customization/cookbook/user/setClock",
                new HetParamsMerge()
                        .add("menuId", menuId + "")
                        .add("name", name)
                        .add("startTime", startTime)
                        .add("minutes", minutes + "")
                        .add("bell", bell)
                        .setPath("/v1/app/customization/cookbook/user/setClock")
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * Fetches the clock set for a single menu, returned as a ClockBean.
     */
    @Override
    public Observable<ApiResult<ClockBean>> getClock(int menuId) {
        return api.postMenuClock("/v1/app/customization/cookbook/user/getClock",
                new HetParamsMerge()
                        .add("menuId", menuId + "")
                        .setPath("/v1/app/customization/cookbook/user/getClock")
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.<ApiResult<ClockBean>>io_main());
    }

    /**
     * Cancels the clock of a single menu, which is identified only by menuId.
     */
    @Override
    public Observable<ApiResult<String>> cancelClock(int menuId) {
        return api.postMenuResult("/v1/app/customization/cookbook/user/cancelClock",
                new HetParamsMerge()
                        .add("menuId", menuId + "")
                        .setPath("/v1/app/customization/cookbook/user/cancelClock")
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * Fetches every clock of the user. The result is typed as a raw ApiResult, so the caller has
     * to cast its payload.
     */
    @Override
    public Observable<ApiResult> getAllClocks() {
        // No request parameters are added here, only the endpoint path and the standard flags.
        return api.postMenuResponse(
                "/v1/app/customization/cookbook/user/getAllClock",
                new HetParamsMerge()
                        .setPath("/v1/app/customization/cookbook/user/getAllClock")
                        .isHttps(true)
                        .sign(false)
                        .accessToken(true)
                        .timeStamp(true)
                        .getParams()
        ).compose(RxSchedulers.<ApiResult>io_main());
    }
}
