/*
 * Holds SDK-wide settings in static fields. init builds the endpoint URL fields from the
 * environment chosen in NPEnvironment. Mutable flags such as INIT_SUCCESS and LANG are read and
 * written by other classes. Fixed codes cover login types, verification kinds, server error codes
 * and web messages. The URL fields stay null until init runs, so run it after the environment is
 * set; calling it again rebuilds every URL.
 */
package com.netease.npsdk.base;

public class NPConst {

    /**
     * The API root, set only by init. It is private, so callers see it only through the derived
     * endpoint fields.
     */
    private static String BASE_URL;
    public static String REQUEST_SERVER_URL;
    public static String GET_USER_AVATARS;
    public static String STATISTIC_URL;
    public static String ACCOUNT_AGENT_GET_URL;
    public static String ACCOUNT_AGENT_POST_URL;

    public static String REGISTER_URL;
    public static String BIND_URL;
    public static String RESET_PASSWPRD_URL;
    public static String REAL_NAME_URL;
    public static String USER_MANNAGE;
    public static String USER_HELP;

    public static int SCREEN_ORI;


    /**
     * Picks the API root for the current environment. getServerEnv never returns null, because an
     * unset environment becomes FORMAL.
     */
    public static void init() {
        NPEnvironment.ServerEnv serverEnv = NPEnvironment.getInstance().getServerEnv();
        if (serverEnv == NPEnvironment.ServerEnv.FORMAL) {
            BASE_URL = "https://api.formal.example/payserver";
        } else if (serverEnv == NPEnvironment.ServerEnv.QA) {
            BASE_URL = "http://api.qa.example/payserver";
        } else if (serverEnv == NPEnvironment.ServerEnv.DEV) {
            BASE_URL = "http://api.dev.example/payserver";
        } else {
            BASE_URL = "https://api.formal.example/payserver";
        }
        REQUEST_SERVER_URL = BASE_URL + "/fs/service";
        GET_USER_AVATARS = BASE_URL + "/bs/avatars";
        STATISTIC_URL = BASE_URL + "/statistic";
        ACCOUNT_AGENT_GET_URL = BASE_URL + "/bs/account/get";
        ACCOUNT_AGENT_POST_URL = BASE_URL + "/bs/account/post";


        // The web root has only two cases. FORMAL gets the formal host; both QA and DEV get the QA
        // web host.
        String BASE_WEB_URL;
        if (serverEnv == NPEnvironment.ServerEnv.FORMAL) {
            BASE_WEB_URL = "https://web.formal.example/pass/sdkos";
        } else {
            BASE_WEB_URL = "http://web.qa.example/pass/sdkos";
        }

        // Register and bind share the bare web root. The other web pages add a path, e.g.
        // RESET_PASSWPRD_URL ends in "/resetpwd".
        REGISTER_URL = BASE_WEB_URL;
        BIND_URL = BASE_WEB_URL;
        RESET_PASSWPRD_URL = BASE_WEB_URL + "/resetpwd";
        REAL_NAME_URL = BASE_WEB_URL + "/realname";
        USER_MANNAGE = BASE_WEB_URL + "/manage";
        USER_HELP = BASE_WEB_URL + "/help";
    }

    /**
     * Returned as-is by NPSDKHelper.getSdkVersion.
     */
    public static String NPSDK_VERSION = "1.8.2";
    /**
     * Starts false. NPSDKHelper.initConfig and login check it to decide whether
     * LoginInfo.initLoginConfig must run first.
     */
    public static boolean INIT_SUCCESS = false;


    public static boolean IS_USER_CENTER = true;

    public static boolean IS_EMAIL_LOGIN = true;
    public static boolean IS_CLICK_EMAIL_LOGIN = false;
    public static String LOGIN_TYPE_DEFAULT = "";

    public static boolean IS_CCF_VISITOR = false;//判断是否是ccf游客
    public static boolean IS_PERMISSION = false;
    public static boolean IS_SHOW_FLOAT = true;
    public static String LANG = "";

    //用于判断 是否绑定 google play
    public static boolean IS_GOOGLE_PAY_SETUP = true;


    //WEB <-> JS
    public static final String CCF_VISITOR = "ccf_visitor";
    /**
     * Message names exchanged with web pages; each value is the string matched, e.g. WX_CLOSE
     * carries "CLOSE_WX".
     */
    public static final String WX_HOME = "WX_HOME";//回到首页
    public static final String WX_CLOSE = "CLOSE_WX";
    public static final String CHANGE_ACCOUNT_SUCCESS = "CHANGE_ACCOUNT_SUCCESS";
    public static final String WX_BIND_SUCCESS = "WX_BIND_SUCCESS";
    public static final String WX_BIND_FAILED = "WX_BIND_FAILED";
    public static final String WX_CHANGE_LOGIN_FAILED = "WX_CHANGE_LOGIN_FAILED";    //切换帐号 自动登录失败
    public static final String WX_SILENT_LOGIN_FAILED = "WX_SILENT_LOGIN_FAILED";  //微信 静默登录
    public static final String CANCLE_USERPROTOCOL = "cancle_user_protocol";   //H5 中 不勾选 协议


    /**
     * Passed to NPLoginListener.loginFail when config init fails during NPSDKHelper.login.
     */
    public static final String INIT_FAIL = "init_fail";


    //验证码校验类型
    public static final int CHECK_CODE_BY_PHONE_REG = 1;
    /**
     * Verification-code check types 1 to 5, split by purpose (register, bind, password reset) and
     * by phone or email.
     */
    public static final int CHECK_CODE_BY_PHONE_BIND = 2;
    public static final int CHECK_CODE_BY_PHONE_FIND_PASSWD = 3;
    public static final int CHECK_CODE_BY_EMAIL_BIND = 4;
    public static final int CHECK_CODE_BY_EMAIL_FIND_PASSWD = 5;

    //get验证码方式
    public static final int GET_VERITY_CODE_BY_PHONE = 1;
    /**
     * Channel used to fetch a verification code: 1 for phone, 2 for email.
     */
    public static final int GET_VERITY_CODE_BY_EMAIL = 2;

    //解绑账号
    public static final int UNBIND_PHONE = 1;//1解绑手机号
    /**
     * Which contact to unbind: 1 for phone, 2 for email.
     */
    public static final int UNBIND_EMAIL = 2;//2解绑邮箱

    //URS 类型
    public static final int URS_LOGIN = 1;


    /**
     * URS request kinds: 1 for login, 2 for bind.
     */
    public static final int URS_BIND = 2; //用户绑定服务

    //服务返回错误码
    public static final int USER_LOGIN_SESSION_EXPIRE = 20100;
    /**
     * Server error codes: 201xx covers session, freeze, token and bind conflicts, 20200 is a
     * system error, and 30x00 are payment failures.
     */
    public static final int USER_LOGIN_ACCOUNT_FREEZE = 20101; //用户信息冻结，不能进行登录。
    public static final int URS_TOKEN_VALIDATION_FAILED = 20102; //URS token 认证失败
    public static final int URER_BIND_ACCOUNT_INEXISTENT = 20103; //bind时account不存在
    public static final int URER_BIND_ACCOUNT_LOGINED = 20104; //bind时 账号已经以此类型登录
    public static final int URER_BIND_ACCOUNT_BINDED = 20105; //bind时 账号已经绑定了另一个account


    /**
     * Payment-side error codes, separate from the 20xxx login range.
     */
    public static final int PAY_WECHAT_PREPAY_FAIL = 30100; //微信支付 本地订单创建失败
    public static final int PAY_SAVE_ORDERNUM_FAIL = 30200; //百川支付 保存订单号失败
    public static final int USER_LOGIN_SYSTEM_ERROR = 20200; //系统错误


    //登录方式
    public static final String LOGIN_TYPE_VISITOR = "visitor";
    /**
     * Login type strings, compared against login type names such as LOGIN_TYPE_DEFAULT.
     */
    public static final String LOGIN_TYPE_MOBILE = "mobile";
    public static final String LOGIN_TYPE_WECHAT = "wechat";
    public static final String LOGIN_TYPE_GOOGLE = "google";
    public static final String LOGIN_TYPE_FACEBOOK = "facebook";
    public static final String LOGIN_TYPE_EMAIL = "email";
    public static final String LOGIN_TYPE_MOBILE_PASSWORD = "mobile_pass";


    //二次验证 common
    public static final int COMMON_ERROR_CODE_SUCCESS = 0;

    /**
     * Common result codes: 0 is success; 1 and 2 are failures.
     */
    public static final int COMMON_ERROR_CODE_FAIL_1 = 1;

    public static final int COMMON_ERROR_CODE_FAIL_2 = 2;

    /**
     * Request-validation errors, with 10000 for missing and 10001 for invalid parameters.
     */
    public static final int COMMON_ERROR_CODE_MISSING_PARAMS = 10000;  //缺少参数

    public static final int COMMON_ERROR_CODE_INVALID_PARAMS = 10001;


    //同步key
    public static String SYNCHROKEY = "12345678";
}
