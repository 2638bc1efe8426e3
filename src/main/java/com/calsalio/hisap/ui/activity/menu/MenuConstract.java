package com.calsalio.hisap.ui.activity.menu;

import android.app.Activity;

import com.calsalio.basic.base.BaseModel;
import com.calsalio.basic.base.BasePresenter;
import com.calsalio.basic.base.BaseView;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.hisap.model.menu.ClockBean;
import com.calsalio.hisap.model.menu.MenuBean;
import com.calsalio.hisap.model.menu.MenuListBean;
import com.calsalio.hisap.model.menu.MenuTypeBean;
import com.calsalio.hisap.ui.activity.BaseActivity;

import java.util.ArrayList;

import rx.Observable;

/**
 * Groups the Model, Presenter and View for the menu screens. Each Presenter method mirrors one
 * Model call and adds the activity it runs for. Results reach the screen only through the two View
 * methods below. getMenuDetail is the one Model call that yields a plain String instead of an
 * ApiResult.
 */
public interface MenuConstract {

    /**
     * 发现菜谱功能的Model层
     */
    interface Model extends BaseModel {

        /****
         * 获取菜谱列表信息
         * @param menuType 类型
         * @param pageIndex 第几页
         * @param pageRows  每页条数
         */
        Observable<ApiResult<MenuListBean>> getMenuList(int menuType, int pageIndex, int pageRows);

        /****
         * 获取全部的闹钟
         */
        Observable<ApiResult> getAllClocks();

        /***
         * 获取菜谱详情
         * @param menuId 菜谱id
         */
        Observable<String> getMenuDetail(int menuId);

        /***
         * 获取菜谱顶部随机推荐列表
         */
        Observable<ApiResult<ArrayList<MenuBean>>> getTopMenus(int num, int topNum);

        /***
         * 菜谱搜索功能
         * @param key 搜索关键字
         * @param pageIndex 第几页
         * @param pageRows 每页条数
         */
        Observable<ApiResult<MenuListBean>> searchMenus(String key, int pageIndex, int pageRows);

        /***
         * 获取菜谱的类型信息
         * @param parentId 父类Id
         */
        Observable<ApiResult<ArrayList<MenuTypeBean>>> getMenuTypes(int parentId);

        /***
         * 根据标签Id获取该标签下的菜谱
         * @param labelId 标签id
         */
        Observable<ApiResult<ArrayList<MenuBean>>> getMenusByLabel(int labelId);

        /***
         * 操作菜谱
         * @param type  操作类型
         * @param menuId 菜谱id
         * @return 操作产生的网络结果集
         */
        Observable<ApiResult<Integer>> operateMenu(int type, int menuId);

        /***
         * 用户对菜谱进行操作
         * @param opeType 操作类型
         * @param menuId 菜谱Id
         */
        Observable<ApiResult<String>> userOperateMenu(int opeType, int menuId);

        /***
         * 获取分享菜谱的信息
         * @param menuId 菜谱id
         */
        Observable<ApiResult<String>> shareMenu(int menuId);

        /***
         * 获取收藏的菜谱的列表
         * @param pageIndex 第几页
         * @param pageRows 每页条数
         */
        Observable<ApiResult<MenuListBean>> getFavoriteList(int pageIndex, int pageRows);


        /*****
         * 设置菜谱的闹钟
         * @param menuId 菜谱的id
         * @param name 菜谱的闹钟名字
         * @param startTime 菜谱的开始时间
         * @param minutes 需要时间
         * @param bell 闹钟铃声
         */
        Observable<ApiResult<String>> setClock(int menuId, String name, String startTime, int minutes, String bell);

        /****
         *  获取某个菜谱的闹钟
         * @param menuId 菜谱id
         */
        Observable<ApiResult<ClockBean>> getClock(int menuId);

        /****
         * 取消某个菜谱的闹钟
         * @param menuId 菜谱id
         */
        Observable<ApiResult<String>> cancelClock(int menuId);

    }

    /**
     * 发现菜谱功能的Presenter层
     */
    abstract class Presenter extends BasePresenter<Model, View> {

        /***
         * @param menuId 菜谱的id
         */
        public abstract void cancelClock(Activity activity, int menuId);

        /****
         * 加载全部菜谱闹钟
         */
        public abstract void loadAllClocks(BaseActivity activity);

        /***
         * 加载菜谱详情
         * @param menuId 菜谱id
         */
        public abstract void loadMenuDetail(BaseActivity activity, int menuId);

        /***
         * 加载菜谱顶部的推荐列表
         */
        public abstract void loadTopMenus(BaseActivity activity, int num, int topNum);

        /***
         * 加载菜谱列表
         * @param menuType 菜谱的类型
         * @param pageIndex 第几页
         * @param pageRows 页面的条数
         */
        public abstract void loadMenuList(BaseActivity activity, int menuType, int pageIndex, int pageRows);

        /***
         * 保存菜谱的闹钟
         * @param menuId 菜谱的id
         * @param name 菜谱的闹钟名字
         * @param startTime 菜谱的开始时间
         * @param minutes 菜谱需要的时间
         * @param bell 闹钟铃声
         */
        public abstract void saveClock(BaseActivity activity, int menuId, String name, String startTime, int minutes, String bell);

        /***
         * 查询菜谱
         * @param key 关键词
         * @param pageIndex 第几页
         * @param pageRows 页的条数
         */
        public abstract void searchMenus(BaseActivity activity, String key, int pageIndex, int pageRows);

        /***
         * 获取菜谱的类型
         * @param parentId 父类的id
         */
        public abstract void loadMenuTypes(BaseActivity activity, int parentId);

        /***
         *  获取收藏菜谱的列表数据
         * @param pageIndex 第几页
         * @param pageRows 页的条数
         */
        public abstract void loadFavorites(BaseActivity activity, int pageIndex, int pageRows);

        /***
         * 对菜谱进行操作
         * @param type  操作类型
         * @param menuId 菜谱id
         */
        public abstract void operateMenu(BaseActivity activity, int type, int menuId);

        /***
         * 获取某标签的菜谱
         * @param labelId 标签Id
         */
        public abstract void loadLabelMenus(BaseActivity activity, int labelId);

        /***
         * 用户对菜谱的操作
         * @param opeType 操作类型
         * @param menuId  菜谱id
         */
        public abstract void userOperateMenu(BaseActivity activity, int opeType, int menuId);

        /***
         * 分享菜谱
         * @param menuId 菜谱id
         */
        public abstract void shareMenu(BaseActivity activity, int menuId);

        /***
         * 获取某个菜谱的闹钟
         * @param menuId 菜谱id
         */
        public abstract void loadClock(BaseActivity activity, int menuId);
    }

    /**
     * 发现菜谱功能的View层
     */
    interface View extends BaseView {

        /**
         * Every failure from every presenter call arrives here. requestType is what tells the
         * calls apart, so each call needs its own value.
         */
        void showMessage(int requestType, int errType, String msg);

        /**
         * Every success arrives here with the payload typed as Object. The receiver must pick the
         * cast from requestType, since the Model calls return different types: lists, a String, an
         * Integer, a ClockBean.
         */
        void showResult(int requestType, int requestTag, Object obj, int arg1);

    }
}
