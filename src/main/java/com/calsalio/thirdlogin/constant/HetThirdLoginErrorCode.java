/*
 * Integer error codes for third-party login: one success value for the login SDK and a set of
 * numeric codes the WeChat API can return.
 */
package com.calsalio.thirdlogin.constant;

/**
 * 请求错误码
 */
public final class HetThirdLoginErrorCode {
    /**
     * 登录SDK返回成功
     */
    public static final int SUCCESS = 0;

    /**
     * Each constant's name carries its raw number, so a code received from WeChat can be compared
     * directly without any mapping table.
     */
    public static class WXCode {
        public static final int WX_ERROR_40001 = 40001;
        public static final int WX_ERROR_40002 = 40002;
        public static final int WX_ERROR_40003 = 40003;
        public static final int WX_ERROR_40013 = 40013;
        public static final int WX_ERROR_40014 = 40014;
        public static final int WX_ERROR_40029 = 40029;
        public static final int WX_ERROR_40030 = 40030;
        public static final int WX_ERROR_41001 = 41001;
        public static final int WX_ERROR_41002 = 41002;
        public static final int WX_ERROR_41003 = 41003;
        public static final int WX_ERROR_41004 = 41004;
        public static final int WX_ERROR_41008 = 41008;
        public static final int WX_ERROR_41009 = 41009;
        public static final int WX_ERROR_42001 = 42001;
        public static final int WX_ERROR_42002 = 42002;
        public static final int WX_ERROR_42003 = 42003;

    }
}
