/*
 * Builds every server endpoint as a fixed path appended to one base address. The base is read from
 * a system property, with a local default, when the class is initialised. Each constant is then a
 * plain concatenation, grouped by feature.
 */
package com.zendabex.codebook.api;

/**
 * 服务器接口地址。所有地址都建立在同一个基础地址上，
 * 基础地址来自系统属性 "codebook.server"（默认本机 8080 端口）。
 */
public class MyApis {

    /**
     * Computed once at class load, so setting the property later has no effect. It must stay
     * declared above the fields that use it, because Java rejects a forward reference by simple
     * name in a static initializer.
     */
    public static final String BASE = base();

    /**
     * Normalises the trailing slash so that concatenation always yields one separator. A value
     * without a slash gets one appended, so BASE + "login" ends in "/login" either way.
     */
    private static String base() {
        String s = System.getProperty("codebook.server", "http://127.0.0.1:8080/");
        return s.endsWith("/") ? s : s + "/";
    }

    //图片地址（相对路径的图片前缀）
    public static final String image_host = BASE;

    //协议页面
    public static final String policy_url = BASE + "policy";
    /**
     * The paths hold no leading slash and rely on BASE ending with one.
     */
    public static final String index_url = BASE + "index";

    //启动页广告
    public static final String adshow_url = BASE + "adshow";

    //登录注册
    public static final String sendcode_url = BASE + "sendcode";
    public static final String login_url = BASE + "login";
    public static final String pwdlogin_url = BASE + "pwdlogin";
    public static final String disspw_url = BASE + "disspw";
    public static final String checkyzm_url = BASE + "checkyzm";
    public static final String setuppw_url = BASE + "setuppw";
    public static final String uppassword_url = BASE + "uppassword";
    public static final String combination_url = BASE + "combination";
    public static final String withdraw_url = BASE + "withdraw";
    public static final String upload_url = BASE + "upload";

    //登录历史
    public static final String loginhistory_url = BASE + "loginhistory";
    public static final String delloginhistory_url = BASE + "delloginhistory";

    //会员
    public static final String goodlist_url = BASE + "goodlist";
    public static final String userinfo_url = BASE + "userinfo";
    public static final String wxpay_url = BASE + "wxpay";
    public static final String alipay_url = BASE + "alipay";

    //密码本
    public static final String getfolder_url = BASE + "getfolder";
    public static final String getfimg_url = BASE + "getfimg";
    public static final String folderadd_url = BASE + "folderadd";
    public static final String folderdel_url = BASE + "folderdel";
    public static final String userpasslist_url = BASE + "userpasslist";
    public static final String search_url = BASE + "search";

    //入侵记录
    public static final String changepassword_url = BASE + "changepassword";
    public static final String getruqin_url = BASE + "getruqin";
    public static final String getruqinnum_url = BASE + "getruqinnum";
    public static final String delruqin_url = BASE + "delruqin";

    //意见反馈
    public static final String dcwms_url = BASE + "dcwms";
}
