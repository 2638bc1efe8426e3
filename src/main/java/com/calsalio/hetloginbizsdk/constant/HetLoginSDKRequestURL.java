/*
 * Holds the relative endpoint paths of the account, password, binding, third-party, user, push and
 * scan-login APIs, grouped into nested classes. Every path is "/" + AppDelegate.getHttpVersion() +
 * a fixed suffix; if getHttpVersion() returned "v1", Login.LOGIN would be "/v1/account/login".
 * Because a method call supplies the value, these are not compile-time constants. Each nested
 * class computes its strings once, when first initialized, and keeps them even if the version
 * changes later.
 */
package com.calsalio.hetloginbizsdk.constant;

import com.calsalio.basic.AppDelegate;

public class HetLoginSDKRequestURL {

    /**
     * Touching any Login field initializes the class and builds all four of its strings at once.
     */
    public static class Login {
        /**
         * 登录
         */
        public static final String LOGIN = "/" + AppDelegate.getHttpVersion()
                + "/account/login";
        /**
         * 验证是否已经注册
         */
        public static final String CHECK_PHONE = "/" + AppDelegate.getHttpVersion()
                + "/account/checkPhone";
        /**
         * 发送验证码(快速登录时)
         */
        public static final String GET_VERI_CODE = "/" + AppDelegate.getHttpVersion()
                + "/account/getVeriCode";
        /**
         * 快速登录
         */
        public static final String LOGIN_BY_MOBILE_PHONE = "/" + AppDelegate.getHttpVersion()
                + "/account/loginByMobilePhone";
    }

    /**
     * Field names repeat across nested classes, so the class prefix decides the URL; GET_VERI_CODE
     * and CHECK_VERI_CODE here feed RegisterFindPwdApi's register calls.
     */
    public static class Register {
        /**
         * 发送验证码(注册)
         */
        public static final String GET_VERI_CODE = "/" + AppDelegate.getHttpVersion()
                + "/account/register/getVeriCode";
        /**
         * 校验验证码(注册)
         */
        public static final String CHECK_VERI_CODE = "/" + AppDelegate.getHttpVersion()
                + "/account/register/checkVeriCode";
        /**
         * 注册
         */
        public static final String SET_ACCOUNT = "/" + AppDelegate.getHttpVersion()
                + "/account/register/setAccount";
    }

    /**
     * GET_VERI_CODE and CHECK_VERI_CODE serve the reset calls in RegisterFindPwdApi. SET_PASSWORD
     * and SET_PWD share a description but end in different suffixes, so they address different
     * endpoints.
     */
    public static class Password {
        /**
         * 发送验证码(重置密码时)
         */
        public static final String GET_VERI_CODE = "/" + AppDelegate.getHttpVersion()
                + "/account/password/getVeriCode";
        /**
         * 校验验证码(重置密码)
         */
        public static final String CHECK_VERI_CODE = "/" + AppDelegate.getHttpVersion()
                + "/account/password/checkVeriCode";

        /**
         * 设置密码
         */
        public static final String SET_PASSWORD = "/" + AppDelegate.getHttpVersion()
                + "/account/password/setPassword";

        /**
         * 修改密码
         */
        public static final String UPDATE = "/" + AppDelegate.getHttpVersion()
                + "/account/password/update";

        /**
         * 设置密码
         */
        public static final String SET_PWD = "/" + AppDelegate.getHttpVersion()
                + "/account/password/setPwd";
    }

    /**
     * Same getVeriCode suffix as Login, Register and Password but under /account/bind, so each
     * yields a distinct URL.
     */
    public static class AccountBind {
        /**
         * 验证密码是否正确
         */
        public static final String CHECK_PASSWORD = "/" + AppDelegate.getHttpVersion()
                + "/account/bind/checkPassword";
        /**
         * 获取验证码
         */
        public static final String GET_VERI_CODE = "/" + AppDelegate.getHttpVersion()
                + "/account/bind/getVeriCode";

        /**
         * 设置绑定账号
         */
        public static final String SET_ACCOUNT = "/" + AppDelegate.getHttpVersion()
                + "/account/bind/setAccount";

    }

    /**
     * 第三方账号相关接口
     */
    public static class ThirdAccount {
        /**
         * 判断第三方账号是否绑定
         */
        public static final String QUERY = "/" + AppDelegate.getHttpVersion()
                + "/user/third/query";

        /**
         * 第三方账号绑定
         */
        public static final String BIND = "/" + AppDelegate.getHttpVersion()
                + "/user/third/bind";

        /**
         * 第三方账号关联
         */
        public static final String RELATE = "/" + AppDelegate.getHttpVersion()
                + "/user/third/relate";

        /**
         * 第三方账号解除绑定
         */
        public static final String UNBIND = "/" + AppDelegate.getHttpVersion()
                + "/user/third/unbind";

        /**
         * 已经绑定的的第三方账号
         */
        public static final String LIST_BIND = "/" + AppDelegate.getHttpVersion()
                + "/user/third/listBind";

        /**
         * 第三方账号和用户通过账号绑定
         */
        public static final String ACCOUNT_RELATE = "/" + AppDelegate.getHttpVersion()
                + "/user/third/account/relate";
    }

    /**
     * UPDATE here ends in /user/update, while Password.UPDATE ends in /account/password/update.
     */
    public static class User {

        /**
         * 获取用户信息
         */
        public static final String GET = "/" + AppDelegate.getHttpVersion()
                + "/user/get";

        /**
         * 修改用户信息
         */
        public static final String UPDATE = "/" + AppDelegate.getHttpVersion()
                + "/user/update";

        /**
         * 修改用户头像
         */
        public static final String UPLOAD_AVATAR = "/" + AppDelegate.getHttpVersion()
                + "/user/uploadAvatar";

        /**
         * 通过账号查找用户
         */
        public static final String GET_BY_ACCOUNT = "/" + AppDelegate.getHttpVersion()
                + "/user/getUserByAccount";

        /**
         * 查找用户
         */
        public static final String SEARCH = "/" + AppDelegate.getHttpVersion()
                + "/user/search";

    }

    /**
     * Push BIND and UNBIND sit under /push, apart from ThirdAccount's BIND and UNBIND under
     * /user/third.
     */
    public static class Push {
        /**
         * 绑定
         */
        public static final String BIND = "/" + AppDelegate.getHttpVersion() +
                "/push/bind";
        /**
         * 解绑
         */
        public static final String UNBIND = "/" + AppDelegate.getHttpVersion() +
                "/push/unbind";
    }

    /**
     * Scan-login paths used by QrLoginApi.
     */
    public static class QrCode {
        /**
         * Used as a prefix: QrLoginApi appends "/" + uuid, so the request goes to
         * .../scanQrcode/<uuid>.
         */
        public static final String SCAN_QRCODE = "/" + AppDelegate.getHttpVersion() +
                "/account/scanLogin/scanQrcode";
        /**
         * Posted as is; for this call the uuid travels in the form body, not the URL.
         */
        public static final String LOGIN = "/" + AppDelegate.getHttpVersion() +
                "/account/scanLogin/login";
    }
}
