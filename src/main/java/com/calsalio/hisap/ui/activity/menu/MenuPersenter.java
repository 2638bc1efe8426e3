/*
 * Runs each recipe and clock request from mModel as an Rx subscription held in mRxManage, and
 * reports the outcome to mView under a fixed type number per request: showResult on success,
 * showMessage or a cached result on failure. The list, detail, top-menu, type, label and favorites
 * reads cache their successful data in the application cache under a key built from the endpoint
 * path and its query values. On a non-zero code or a thrown error, those reads go through
 * deliverResult, which shows the cached copy if one exists. Search, menu operations, sharing and
 * every clock call skip the cache and send failures straight to showMessage.
 */
package com.calsalio.hisap.ui.activity.menu;

import android.app.Activity;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.hetloginbizsdk.bean.HetUserInfoBean;
import com.calsalio.hetloginbizsdk.manager.HetUserManager;
import com.calsalio.hisap.R;
import com.calsalio.hisap.app.ApplianceApplication;
import com.calsalio.hisap.model.menu.MenuDetailBean;
import com.calsalio.hisap.ui.activity.BaseActivity;
import com.calsalio.log.Logc;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mModel, mView and mRxManage are not declared in this class and come through the
 * MenuConstract.Presenter superclass.
 */
public class MenuPersenter extends MenuConstract.Presenter {

    /**
     * 获取菜单列表
     *
     * @param activity
     * @param typeId
     * @param pageIndex
     * @param pageRows
     */
    @Override
    public void loadMenuList(BaseActivity activity, int typeId, int pageIndex, int pageRows) {
        // The key must be built the same way here and at the later getCache lookup, so each
        // distinct query has its own entry; typeId=3, pageIndex=1, pageRows=10 gives
        // "...menuList?typeId=3&pageIndex=1&pageRows=10", so page 2 never falls back to page 1's
        // data.
        String key = "/v1/app/customization/cookbook/menu/menuList?typeId=" + typeId + "&pageIndex=" + pageIndex + "&pageRows=" + pageRows;
        // subscribe returns a Disposable, and it is added to mRxManage together with the
        // presenter's other subscriptions.
        mRxManage.add(mModel.getMenuList(typeId, pageIndex, pageRows).subscribe(apiResult -> {
            // Only code 0 counts as success; any other code from the server is treated as a
            // failure even though the call itself completed.
            if (apiResult.getCode() != 0) {
                Logc.e("getMenuList e =" + apiResult.getMsg());
                // requestTag stays -1 because this request has no tag; the server code and message
                // reach the view only if no cached list exists for this key.
                deliverResult(key, 1004, -1, apiResult.getCode(), apiResult.getMsg());
            } else {
                //存入缓存
                ApplianceApplication.putCache(key, apiResult.getData(), -1);
                // Fresh data goes to the view directly, and the copy just cached is only read back
                // by a later failing call.
                mView.showResult(1004, -1, apiResult.getData(), 0);
            }
        }, throwable -> {
            Logc.e("getMenuList e =" + throwable.getMessage());
            // Code -1 marks a thrown error such as a transport failure, and handleException turns
            // the throwable into the message text.
            deliverResult(key, 1004, -1, -1, activity.handleException(throwable));

        }));
    }

    /**
     * 获取菜单详情
     *
     * @param activity
     * @param menuId
     */
    @Override
    public void loadMenuDetail(BaseActivity activity, int menuId) {
        String key = "/v1/app/customization/cookbook/menu/getMenuByMenuId?menuId=" + menuId;
        // This endpoint yields a raw JSON string rather than an ApiResult, so code, msg and data
        // are read by hand with org.json.
        mRxManage.add(mModel.getMenuDetail(menuId).subscribe(resultString -> {
            try {
                JSONObject resultObject = new JSONObject(resultString);
                // getInt, getString and getJSONObject throw JSONException when a field is missing
                // or has the wrong type, which lands in the catch below.
                int code = resultObject.getInt("code");
                if (code != 0) {
                    String msg = resultObject.getString("msg");
                    Logc.e("getMenuByMenuId e =" + msg);
                    deliverResult(key, 1006, -1, code, msg);
                } else {
                    JSONObject dataObject = resultObject.getJSONObject("data");
                    // The data object is turned back into a string and mapped by Gson to
                    // MenuDetailBean, so the cache holds the bean and a cache fallback for type
                    // 1006 also delivers a MenuDetailBean.
                    MenuDetailBean menuDetail = GsonUtil.getInstance().toObject(dataObject.toString(), MenuDetailBean.class);
                    //存入缓存
                    ApplianceApplication.putCache(key, menuDetail, -1);
                    mView.showResult(1006, -1, menuDetail, 0);

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logc.e("getMenuByMenuId e =" + e.getMessage() + "--------" + e.getClass());
                // A malformed response is handled like a network failure: cached detail if
                // present, otherwise the network_error string with code -1.
                deliverResult(key, 1006, -1, -1, activity.getString(R.string.network_error));
            }
        }, throwable -> {
            Logc.e("getMenuByMenuId e =" + throwable.getMessage() + "--------" + throwable.getClass());
            deliverResult(key, 1006, -1, -1, activity.handleException(throwable));
        }));

    }

    /**
     * 置顶菜单
     *
     * @param activity
     * @param num
     * @param topNum
     */
    @Override
    public void loadTopMenus(BaseActivity activity, int num, int topNum) {
        // num and topNum are both part of the key, so each combination keeps its own cached
        // top-menu result.
        String key = "/v1/app/customization/cookbook/menu/getTopMenuByRand?num=" + num + "&topNum=" + topNum;
        mRxManage.add(mModel.getTopMenus(num, topNum).subscribe(apiResult -> {
            if (apiResult.getCode() != 0) {
                Logc.e("getTopMenuByRand e =" + apiResult.getMsg());
                deliverResult(key, 1008, -1, apiResult.getCode(), apiResult.getMsg());
            } else {
                //存入缓存
                ApplianceApplication.putCache(key, apiResult.getData(), -1);
                mView.showResult(1008, -1, apiResult.getData(), 0);
            }
        }, throwable -> {
            Logc.e("getTopMenuByRand e =" + throwable.getMessage());
            deliverResult(key, 1008, -1, -1, activity.handleException(throwable));

        }));

    }

    /**
     * 查询菜谱
     *
     * @param activity
     * @param menuName
     * @param pageIndex
     * @param pageRows
     */
    @Override
    public void searchMenus(BaseActivity activity, String menuName, int pageIndex, int pageRows) {
        // Search results are never cached, so a failed search shows its error message even if an
        // earlier search succeeded.
        mRxManage.add(mModel.searchMenus(menuName, pageIndex, pageRows).subscribe(apiResult -> {
                    if (apiResult.getCode() != 0) {
                        Logc.e("getSearchList e =" + apiResult.getMsg());
                        mView.showMessage(1010, apiResult.getCode(), apiResult.getMsg());
                    } else {
                        mView.showResult(1010, -1, apiResult.getData(), 0);
                    }
                }, throwable -> {
                    Logc.e("getSearchList e =" + throwable.getMessage());
                    mView.showMessage(1010, -1, activity.handleException(throwable));

                }
        ));
    }

    /**
     * 菜谱类别
     *
     * @param activity
     * @param pid
     */
    @Override
    public void loadMenuTypes(BaseActivity activity, int pid) {
        // Types are cached per parentId, so the types of one parent never stand in for another's.
        String key = "/v1/app/customization/cookbook/menu/type?parentId=" + pid;
        mRxManage.add(mModel.getMenuTypes(pid)
                .subscribe(apiResult -> {
                    if (apiResult.getCode() != 0) {
                        Logc.e("getMenuType e =" + apiResult.getMsg());
                        // pid is passed as requestTag on every path, including the cache fallback,
                        // so the view can tell which parent's types arrived when several are
                        // loaded.
                        deliverResult(key, 1012, pid, apiResult.getCode(), apiResult.getMsg());
                    } else {
                        //存入缓存
                        ApplianceApplication.putCache(key, apiResult.getData(), -1);
                        mView.showResult(1012, pid, apiResult.getData(), 0);
                    }
                }, throwable -> {
                    Logc.e("getMenuType e =" + throwable.getMessage());
                    deliverResult(key, 1012, pid, -1, activity.handleException(throwable));

                }));
    }

    /**
     * 菜单标签 banner
     *
     * @param activity
     * @param labelId
     */
    @Override
    public void loadLabelMenus(BaseActivity activity, int labelId) {
        // The key holds only labelId, so each label's banner menus are cached separately.
        String key = "/v1/app/customization/cookbook/menu/label?labelId=" + labelId;
        mRxManage.add(mModel.getMenusByLabel(labelId)
                .subscribe(apiResult -> {
                    if (apiResult.getCode() != 0) {
                        Logc.e("getMenuBanner e =" + apiResult.getMsg());
                        // labelId is passed through like pid in loadMenuTypes.
                        deliverResult(key, 1014, labelId, apiResult.getCode(), apiResult.getMsg());
                    } else {
                        //存入缓存
                        ApplianceApplication.putCache(key, apiResult.getData(), -1);
                        mView.showResult(1014, labelId, apiResult.getData(), 0);
                    }
                }, throwable -> {
                    Logc.e("getMenuBanner e =" + throwable.getMessage());
                    deliverResult(key, 1014, labelId, -1, activity.handleException(throwable));

                }));
    }

    /**
     * 菜单操作
     *
     * @param activity
     * @param type
     * @param menuId
     */
    @Override
    public void operateMenu(BaseActivity activity, int type, int menuId) {
        // A menu operation is a write, so nothing is cached and a failure goes straight to
        // showMessage under type 1016.
        mRxManage.add(mModel.operateMenu(type, menuId)
                .subscribe(apiResult -> {
                    if (apiResult.getCode() != 0) {
                        Logc.e("getMenuOped e =" + apiResult.getMsg());
                        mView.showMessage(1016, apiResult.getCode(), apiResult.getMsg());
                    } else {
                        mView.showResult(1016, -1, apiResult.getData(), 0);
                    }
                }, throwable -> {
                    Logc.e("getMenuOped e =" + throwable.getMessage());
                    mView.showMessage(1016, -1, activity.handleException(throwable));

                }));
    }

    /**
     * 分享
     *
     * @param activity
     * @param menuId
     */
    @Override
    public void shareMenu(BaseActivity activity, int menuId) {
        // Share results are not cached; the view gets either the data under type 1018 or a
        // message.
        mRxManage.add(mModel.shareMenu(menuId).subscribe(apiResult -> {
            if (apiResult.getCode() != 0) {
                Logc.e("menuShare e =" + apiResult.getMsg());
                mView.showMessage(1018, apiResult.getCode(), apiResult.getMsg());
            } else {
                mView.showResult(1018, -1, apiResult.getData(), 0);
            }
        }, throwable -> {
            Logc.e("menuShare e =" + throwable.getMessage());
            mView.showMessage(1018, -1, activity.handleException(throwable));

        }));
    }

    /**
     * 用户操作菜单
     *
     * @param activity
     * @param opeType
     * @param menuId
     */
    @Override
    public void userOperateMenu(BaseActivity activity, int opeType, int menuId) {
        // Same pattern as operateMenu but reported under type 1020, so the view can tell the two
        // operation calls apart.
        mRxManage.add(mModel.userOperateMenu(opeType, menuId)
                .subscribe(apiResult -> {
                    if (apiResult.getCode() != 0) {
                        Logc.e("getMenuOpe e =" + apiResult.getMsg());
                        mView.showMessage(1020, apiResult.getCode(), apiResult.getMsg());
                    } else {
                        mView.showResult(1020, -1, apiResult.getData(), 0);
                    }
                }, throwable -> {
                    Logc.e("getMenuOpe e =" + throwable.getMessage());
                    mView.showMessage(1020, -1, activity.handleException(throwable));

                }));
    }

    /**
     * 用户收藏列表
     *
     * @param activity
     * @param pageIndex
     * @param pageRows
     */
    @Override
    public void loadFavorites(BaseActivity activity, int pageIndex, int pageRows) {
        // The user is read at call time; when no user info is present, no request is made and the
        // view gets neither a result nor a message.
        HetUserInfoBean userInfo = HetUserManager.getInstance().getUserInfo();
        if (userInfo != null) {
            // userId is appended so different accounts never share cached favorites; user 42
            // asking for page 1 of 20 rows gets
            // "...getFavoriteList?pageIndex=1&pageRows=20&userId=42".
            String key = "/v1/app/customization/cookbook/user/getFavoriteList?pageIndex=" + pageIndex + "&pageRows=" + pageRows
                    + "&userId=" + userInfo.getUserId();
            mRxManage.add(mModel.getFavoriteList(pageIndex, pageRows).subscribe(apiResult -> {
                        if (apiResult.getCode() != 0) {
                            Logc.e("getFavoriteList e =" + apiResult.getMsg());
                            deliverResult(key, 1022, -1, apiResult.getCode(), apiResult.getMsg());
                        } else {
                            //存入缓存
                            ApplianceApplication.putCache(key, apiResult.getData(), -1);
                            mView.showResult(1022, -1, apiResult.getData(), 0);
                        }
                    }, throwable -> {
                        Logc.e("getFavoriteList e =" + throwable.getMessage());
                        deliverResult(key, 1022, -1, -1, activity.handleException(throwable));

                    }
            ));
        }
    }

    /**
     * 设置时钟
     *
     * @param activity
     * @param menuId
     * @param name
     * @param startTime
     * @param minutes
     * @param bell
     */
    @Override
    public void saveClock(BaseActivity activity, int menuId, String name, String startTime, int minutes, String bell) {
        // The clock fields are passed to the model in the order given; the result is not cached
        // and comes back under type 1024.
        mRxManage.add(mModel.setClock(menuId, name, startTime, minutes, bell).subscribe(apiResult -> {
                    if (apiResult.getCode() != 0) {
                        Logc.e("setClock e =" + apiResult.getMsg());
                        mView.showMessage(1024, apiResult.getCode(), apiResult.getMsg());
                    } else {
                        mView.showResult(1024, -1, apiResult.getData(), 0);
                    }
                }, throwable -> {
                    Logc.e("setClock e =" + throwable.getMessage());
                    mView.showMessage(1024, -1, activity.handleException(throwable));

                }
        ));
    }

    /**
     * 获取菜谱的时钟
     *
     * @param activity
     * @param menuId
     */
    @Override
    public void loadClock(BaseActivity activity, int menuId) {
        // A menu's clock is fetched fresh each time and reported under type 1026, with no cache
        // fallback on failure.
        mRxManage.add(mModel.getClock(menuId)
                .subscribe(apiResult -> {
                    if (apiResult.getCode() != 0) {
                        Logc.e("getClock e =" + apiResult.getMsg());
                        mView.showMessage(1026, apiResult.getCode(), apiResult.getMsg());
                    } else {
                        mView.showResult(1026, -1, apiResult.getData(), 0);
                    }
                }, throwable -> {
                    Logc.e("getClock e =" + throwable.getMessage());
                    mView.showMessage(1026, -1, activity.handleException(throwable));

                }));
    }

    /**
     * 标记为取消
     *
     * @param activity
     * @param menuId
     */
    @Override
    public void cancelClock(Activity activity, int menuId) {
        // Reports under type 1028.
        mRxManage.add(mModel.cancelClock(menuId)
                .subscribe(apiResult -> {
                    if (apiResult.getCode() != 0) {
                        Logc.e("cancelClock e =" + apiResult.getMsg());
                        mView.showMessage(1028, apiResult.getCode(), apiResult.getMsg());
                    } else {
                        mView.showResult(1028, -1, apiResult.getData(), 0);
                    }
                }, throwable -> {
                    Logc.e("cancelClock e =" + throwable.getMessage());
                    // The activity here is a plain Activity, which has no handleException, so
                    // every thrown error is shown as the network_error string.
                    mView.showMessage(1028, -1, activity.getString(R.string.network_error));

                }));
    }

    /**
     * 获取全部时钟
     *
     * @param activity
     */
    @Override
    public void loadAllClocks(BaseActivity activity) {
        // All clocks are fetched without caching; failures reach the view directly under type
        // 1030.
        mRxManage.add(mModel.getAllClocks()
                .subscribe(apiResult -> {
                    if (apiResult.getCode() != 0) {
                        Logc.e("getAllClock e =" + apiResult.getMsg());
                        mView.showMessage(1030, apiResult.getCode(), apiResult.getMsg());
                    } else {
                        mView.showResult(1030, -1, apiResult.getData(), 0);
                    }
                }, throwable -> {
                    Logc.e("getAllClock e =" + throwable.getMessage());
                    mView.showMessage(1030, -1, activity.handleException(throwable));

                }));
    }

    //有缓存时返回缓存数据，否则返回错误
    private void deliverResult(String key, int type, int requestTag, int code, String msg) {
        // The lookup uses the exact key string the caller built, so it only finds data stored by
        // an earlier successful call with the same parameters.
        Serializable cache = ApplianceApplication.getCache(key);
        if (cache != null) {
            // The cached object is logged as JSON at debug level so a fallback can be seen in the
            // logs.
            Logc.d("Cache:Data=" + GsonUtil.getInstance().toJson(cache));
            // The cached data is shown with the caller's type and requestTag, just as fresh data
            // would be, and the failure code and message are dropped.
            mView.showResult(type, requestTag, cache, 0);
        } else {
            // Only with no cached entry does the view see the error, with code -1 for thrown
            // errors or the server's own code otherwise.
            mView.showMessage(type, code, msg);
        }
    }


    /**
     * onStart does nothing, so no request starts until the view calls one of the load, search or
     * clock methods.
     */
    @Override
    public void onStart() {

    }
}
