package com.calsalio.h5.sdk.callback;

/**
 * H5和原生交互
 *
 *
 */
public interface IH5BridgeInterface extends IAppJavaScriptsInterface {
    /**
     * 弹出提示框
     *
     * @param title    提示标题
     * @param content  提示内容
     * @param icon     图标
     * @param duration
     * @param position
     * @param callBack H5交互接口，用于回调H5的数据
     */
    void showToast(String title, String content, String icon, String duration, String position, IH5UiCallBack callBack);

    /**
     * 隐藏提示框
     */
    void hideToast();

    /**
     * ActionSheet菜单
     *
     * @param title    标题
     * @param message  内容
     * @param buttons  列表数据格式:[{"title": "删除"}]
     * @param callBack H5交互接口，用于回调H5的数据
     */
    void showActionSheet(String title, String message, String buttons, IH5UiCallBack callBack);

    /**
     * Dialog
     *
     * @param title         标题
     * @param content       内容
     * @param cancelBtnName 取消按钮标题
     * @param cancelTag     取消按钮点击的tag值
     * @param otherBtnName  其他按钮标题
     * @param otherTag      其他按钮点击的tag值
     * @param callBack      H5交互接口，用于回调H5的数据
     */
    void showAlertView(String title, String content, String cancelBtnName, String cancelTag,
                       String otherBtnName, String otherTag, String style, IH5UiCallBack callBack);

    /**
     * 分享列表对话框
     *
     * @param iconUrl            图标地址
     * @param shareDecription    文本描述
     * @param isShowRefreshTitle 是否显示刷新栏标题
     * @param type               页面类型
     * @param callBack           H5交互接口，用于回调H5的数据
     */
    void showShareActionSheet(String iconUrl, String shareDecription, boolean isShowRefreshTitle, String type, IH5UiCallBack callBack);

    /**
     * 设置导航菜单
     *
     * @param rightMenuList
     * @param callBack      H5交互接口，用于回调H5的数据
     */
    void setNavigationBarRightBarButtonItems(String rightMenuList, IH5UiCallBack callBack);

    /**
     * 设置导航菜单
     *
     * @param leftMenuList
     * @param callBack     H5交互接口，用于回调H5的数据
     */
    void setNavigationBarLeftBarButtonItems(String leftMenuList, IH5UiCallBack callBack);

    /**
     * 设置标题
     *
     * @param text
     * @param textColor
     * @param imgUrl
     * @param imgPosition
     * @param callBack    H5交互接口，用于回调H5的数据
     */
    void setNavigationBarTitle(String text, String textColor, String imgUrl, String imgPosition, IH5UiCallBack callBack);

    /**
     * 设置导航栏左右按钮的标题或者图标
     *
     * @param eventType 1，none 不显示按钮项目;2，back 返回;3，close 关闭
     * @param btnTitle
     * @param callBack  H5交互接口，用于回调H5的数据
     */
    void setNavigationBarButton(String eventType, String btnTitle, IH5UiCallBack callBack);

    /**
     * 设置右侧菜单项
     *
     * @param btnList
     * @param callBack H5交互接口，用于回调H5的数据
     */
    void setNavigationBarMenuItem(String btnList, String isSelect, IH5UiCallBack callBack);

    /**
     * 监听h5页面生命周期--onWebViewShow
     */
    void onWebViewShow();
}
