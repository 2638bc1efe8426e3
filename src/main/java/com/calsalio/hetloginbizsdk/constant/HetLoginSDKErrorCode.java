/*
 * Integer error numbers for the login SDK, held as compile-time constants with no lookup or
 * message logic. The letter names carry no meaning, and only the doc comments above some of them
 * describe a case.
 */
package com.calsalio.hetloginbizsdk.constant;

public final class HetLoginSDKErrorCode {
    /**
     * 错误码
     */
    public static final int ERROR_CODE_A = 100021001;

    /**
     * 数据不存在
     */
    public static final int ERROR_CODE_B = 100021000;

    /**
     * 表单参数有误
     */
    public static final int ERROR_CODE_C = 100021408;

    /**
     * 服务内部错误
     */
    public static final int ERROR_CODE_D = 100021500;

    /**
     * 短信发送失败
     */
    public static final int ERROR_CODE_E = 100021300;

    /**
     * 短信发送失败
     */
    public static final int ERROR_CODE_F = 100021301;

    public static final int ERROR_CODE_G = 100021104;

    public static final int ERROR_CODE_H = 100021103;

    public static final int ERROR_CODE_I = 100010100;

    /**
     * 账号不合法
     */
    public static final int ERROR_CODE_J = 100021304;

    /**
     * Short three-digit codes, unlike the nine-digit values above.
     */
    public static final int ERROR_201 = 201;

    public static final int ERROR_202 = 202;
}
