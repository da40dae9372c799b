/*
 * Holds string keys and codes shared across the app: SharedPreferences file names such as
 * CHINESEINFOR, USERINFOR, MIMAINFOR and DigitalPassword, the entry keys stored in them,
 * third-party app identifiers, and one-character codes for skins and themes. Values, not names,
 * decide which stored entry a key reaches, so two constants with equal values address the same
 * entry.
 */
package com.zendabex.codebook.base;

public class BasicConstant {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String AppSecret = "YOUR_WECHAT_APP_SECRET";

    //换肤路径配置
    public static final String SCREEN_ICON_1 = "1";
    /**
     * Skin codes are the strings "1" to "6", the same values as THEME_HUI through THEME_LAN, so a
     * stored code compares equal under either set.
     */
    public static final String SCREEN_ICON_2 = "2";
    public static final String SCREEN_ICON_3 = "3";
    public static final String SCREEN_ICON_4 = "4";
    public static final String SCREEN_ICON_5 = "5";
    public static final String SCREEN_ICON_6 = "6";

    public static String UMSDK = "YOUR_UMENG_APP_KEY";

    /**
     * BaseActivity reads this key from the CHINESEINFOR file and matches codes such as zh_CN or
     * zh_TW, not the zh-Hans form below.
     */
    public static String LANGUAGE = "language";
    public static String CHINESE = "chinese";

    public static final String CSJ_APPID = "YOUR_CSJ_APP_ID";
    public static final String CSJ_CODEID = "YOUR_CSJ_CODE_ID";

    /**
     * These script-style tags differ from the zh_CN and zh_TW codes BaseActivity matches, so
     * storing one under LANGUAGE would reach the generic Locale branch instead of the Chinese
     * constants.
     */
    public static final String CHINESE_IMPLIFIED = "zh-Hans";
    public static final String CHINESE_TRADITIONAL = "zh-Hant";

    /**
     * Shares the value "token" with USER_TOKEN, so both name one entry when used on the same
     * preferences file.
     */
    public static final String TOKEN = "token";


    public static final String CHINESEINFOR = "ChineseInfor";
    public static final String CHANGEBA = "ChangeBg";
    public static final String ICON = "icon";


    //USER表需要存储的数据
    public static final String USERINFOR = "UserInfor";
    //App是否进入过，
    public static final String ENTER_APP = "EnterApp";
    /**
     * Distinct from LANGUAGE, whose value is "language", so the two keys store separate entries.
     */
    public static final String LANGUAGES = "languages";
    public static final String USER_ID = "user_id";
    public static final String USER_NICKNAME = "nickname";
    public static final String USER_PHONE = "phone";
    public static final String USER_EMAIL = "email";
    public static final String USER_OPENID = "openid";
    public static final String USER_UHEAD = "uhead";
    public static final String USER_UPDATETIME = "updatetime";
    public static final String USER_IP = "ip";
    public static final String USER_UVIP = "uvip";
    public static final String USER_HTTPPATH = "httppath";
    public static final String USER_ISRUQIN = "isruqin";
    public static final String USER_PASSWORD = "password";
    public static final String USER_GETFOLDER = "getfolder";
    public static final String USER_APPID = "appid";
    public static final String USER_TOKEN = "token";


    //密码本需要存储的数据
    public static final String MIMAINFOR = "MimaInfor";
    //"接口背景"  数字
    public static final String INTERFACE_BG = "interface_bg";
    //SharedPreferences里面内容默认为0 or 没存入时0
    //0：首次登录进去
    //1：不是第一次登录，因为注册用户，必加一条碎片
    public static final String SHOUCE_MIMA = "ShouciMima";


    //"数字密码生成" 的值--是否一登录就进去提示输入密码
    // 如果存入的值是 Y：首次进入密码，是：默认进去的时候要输入密码
    // 如果存入的值是 N：首次进入密码，否
    // 如果存入的值是 "" 或者 null：首次进入密码，否
    public static final String IS_FIRST_TIME = "is_first_time";

    //"数字密码生成" 的值--是否提示输入密码
    // 如果存入的值是 Y：彻底关闭密码本，是：进入密码本就不提示输入密码
    // 如果存入的值是 N：彻底关闭密码本，否
    // 如果存入的值是 "" 或者 null：彻底关闭密码本，否
    public static final String IS_FIRST_MIMA = "is_first_mima";


    //进入哪些碎片需要使用到的密码
    public static final String DIGITALPASSWORD = "DigitalPassword";
    //数字密码
    public static final String DIG_PWD = "dig_pwd";
    //数字密码是否设置过(第一次设置的时候)---Y 0 是
    public static final String DIG_OPEN = "dig_open";

    //主界面需要存储的数据
    public static final String MIMA_DELETE = "mima_delete";
    //主页 里面 编辑 内容
    public static final String VIEW_PASSWARD_BOOK = "view_password_book";
    /**
     * These are separate keys from VIEW_PASSWARD_BOOK and IS_FIRST_TIME because their values
     * differ, e.g. is_first_time_mm versus is_first_time.
     */
    public static final String VIEW_PASSWARD_BOOK_OPEN = "view_password_book_open";
    public static final String IS_FIRST_TIME_MM = "is_first_time_mm";


    public static final String THEME_HUI = "1";
    public static final String THEME_LV = "2";
    public static final String THEME_ZI = "3";
    public static final String THEME_HONG = "4";
    public static final String THEME_HUANG = "5";
    public static final String THEME_LAN = "6";
}
