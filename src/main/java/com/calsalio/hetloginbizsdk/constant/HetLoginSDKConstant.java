/*
 * Shared string and integer constants for the login SDK, with nested SP_Key, Dir and PUSH_TYPE
 * groups. The class holds no logic; what each value means is decided by the code that reads it.
 * Every field is a primitive or string literal, so these are compile-time constants that javac
 * copies into callers, and changing one needs those callers recompiled.
 */
package com.calsalio.hetloginbizsdk.constant;

public final class HetLoginSDKConstant {
    /**
     * NONE and LOGIN_TYPE_ONE are plain ints, so nothing restricts which numbers a caller passes
     * where these are expected.
     */
    public static final int NONE = 0;
    public static final int LOGIN_TYPE_ONE = 1;

    /**
     * STR_ONE and STR_TWO have the same text as STR_LOGIN_ONE, STR_LOGIN_TWO and PUSH_TYPE's
     * TYPE_ONE and TYPE_TWO. They compare equal, but each is a separate declaration.
     */
    public static final String STR_ONE = "1";
    public static final String STR_TWO = "2";


    /**
     * 推送相关
     */
    public static final String PUSH_AVAILABLE = "push_available";
    public static final String PUSH_DEVICE_ID = "push_deviceId";
    public static final String PUSH_PATTERN = "push_pattern";
    public static final String PUSH_CHANNEL_ID = "push_channel_id";

    /**
     * ACCOUNT has the same text as the "account" form field in RegisterFindPwdApi, which writes it
     * as a literal instead.
     */
    public static final String ACCOUNT = "account";
    public static final String TYPE = "type";
    public static final String RANDOM = "radom";
    /**
     * Fixed date string in year-month-day form.
     */
    public static final String DEFAULT_BIRTHDAY = "1990-01-01";

    /**
     * 邮箱后缀163
     */
    public static final String MAIL_SUFFIX_163 = "163";

    /**
     * Kept as text rather than an int, so it is compared or passed as a String.
     */
    public static final String SAMPLE_RATE_48000 = "48000";
    public static class SP_Key {
        public static final String USER_PHONE = "userPhone";
        public static final String USER_EMAIL = "userEmail";
        public static final String USE_THIRD_ACCOUNT = "useThirdAccount";
        public static final String BIND_PWD_MD5 = "bind_pwd_md5";
        public static final String NOT_SET_USER_MESSAGE = "userRegisterNotSetUserMessage";
        public static final String ACCOUNT_AND_SMS_CODE = "userAccountAndSmsCode";
    }

    /**
     * Plain names with no path separators.
     */
    public final static class Dir {
        public final static String AVATAR_DIR = "Avatar";
        public static final String TEMP_IMAGE_NAME = "temp.jpg";
        public static final String CROP_IMAGE_NAME = "crop.jpg";
    }

    /**
     * 是否绑定过
     */
    public static final String IS_BIND_BEFORE = "is_bind_before";
    public static final String IS_BIND_MOBILE = "is_bind_mobile";
    public static final String IS_BIND_EMAIL = "is_bind_email";

    /**
     * String codes, separate from the int TYPE_1 to TYPE_8 below; "1" here does not equal the int
     * 1 under equals.
     */
    public static class PUSH_TYPE {
        public static final String TYPE_0 = "0";
        public static final String TYPE_ONE = "1";
        public static final String TYPE_TWO = "2";
    }

    /**
     * Sequential ints 1 to 8 with no description here.
     */
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;

    /**
     * 登陆类型
     */
    public static final String LOGIN_TYPE = "loginType";
    /**
     * 是否是第三方登陆
     */
    public static final String IS_THIRD_LOGIN = "isThirdLogin";
    /**
     * 登陆的账号
     */
    public static final String LOGIN_ACCOUNT = "loginAccount";

    /**
     * The strings "1" to "5", matching in text the first five TYPE_ ints.
     */
    public static final String STR_LOGIN_ONE = "1";
    public static final String STR_LOGIN_TWO = "2";
    public static final String STR_LOGIN_THREE = "3";
    public static final String STR_LOGIN_FOUR = "4";
    public static final String STR_LOGIN_FIVE = "5";
}
