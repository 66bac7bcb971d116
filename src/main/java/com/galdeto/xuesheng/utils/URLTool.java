/*
 * Holds server base addresses and relative page paths, and builds request URLs by joining a base,
 * a page and name=value query pairs. The non-final base fields, such as URL_ROOT, can be
 * reassigned at run time. parse(id, …) reads URL_ROOT on every call, so a change redirects all
 * later requests built with it.
 */
package com.galdeto.xuesheng.utils;

import android.util.Log;

public class URLTool {
    /**
     * Ends in an open query parameter, so callers append its value directly.
     */
    public static String URL_TZ = "http://www.app-one.example:8000/jk/galdeto_gg.aspx?xjid=";

    /** ServerIP */
    public static String URL_ROOT = "http://203.0.113.10:8000/app/";

    /**
     * Mutable, unlike URL_LOGIN_1 to URL_LOGIN_3; its initial value equals URL_LOGIN_2.
     */
    public static String URL_LOGIN = "http://203.0.113.10:8000/";

    public static final String URL_LOGIN_1 = "http://www.app-one.example:8000/";
    public static final String URL_LOGIN_2 = "http://203.0.113.10:8000/";
    public static final String URL_LOGIN_3 = "http://www.app-two.example:8000/";

    public static String URL_VIDEO = "http://203.0.113.20:8000/school/v_upload/stu_3_3_sp.aspx";

    /**
     * Page paths are relative and get a base prefixed by parse; URL_CZDA_TEXTLIST and
     * URL_CZDA_LIST name the same page.
     */
    public static final String URL_JRSX_MAIN = "stu_2_1.aspx";
    public static final String URL_CZDA_TEXTLIST = "stu_1.aspx";
    public static final String URL_CZDA_PICUPLOAD = "stu_1_2.aspx";
    public static final String URL_CZDA_LIST = "stu_1.aspx";
    public static final String URL_REDNUM = "rednum.aspx";
    public static final String URL_REDNUM_1 = "rednum_1.aspx";
    public static final String URL_CZDA_GRID = "stu_1_1.aspx";
    public static final String URL_JSXT = "stu_13.aspx";
    public static final String URL_JSXT_COMMIT = "stu_13_1.aspx";
    public static final String URL_JYGY_MAIN = "stu_3.aspx";
    public static final String URL_JYGY_NEXT = "new/stu_3_1.aspx";
    public static final String URL_JYGY_SHOW = "new/stu_3_2.aspx";
    public static final String URL_JYGY_PICUPLOAD = "stu_3_3.aspx";
    public static final String URL_JYGY_VIDUPLOAD = "new/stu_3_3_sp.aspx";

    /**
     * Names a folder rather than a page; the trailing slash lets a file name follow directly.
     */
    public static final String URL_JYGY_SHOW_ADP = "school/web/upload/";

    public static final String URL_MZSP_SHOW = "stu_6.aspx";
    public static final String URL_TOKEN = "login_s/app/token.aspx";
    public static final String URL_JZZT_MAIN = "stu_5.aspx";
    public static final String URL_JZZT_MAIN_UPLOAD = "stu_5_1.aspx";
    public static final String URL_XYGG = "stu_9.aspx";
    public static final String URL_MJSK = "stu_9_1.aspx";
    public static final String URL_ZYJK_MAIN = "stu_8.aspx";
    public static final String URL_ZYJK_CALC = "stu_8_1.aspx";
    public static final String URL_JZJY_MAIN = "stu_7_1.aspx";
    public static final String URL_JZJY_MAIN_UPLOAD = "stu_7.aspx";
    public static final String URL_ZYBX_MAIN = "stu_4.aspx";
    public static final String URL_DESP = "jk/galdeto_jj.aspx";
    public static final String URL_JS_MAIN = "jk/galdeto_info.aspx";
    public static final String URL_JS_VIDEO = "jk/galdeto_view.aspx";
    public static final String URL_YJHD_MAIN = "stu_10.aspx";
    public static final String URL_YJHD_POST = "stu_10_1.aspx";
    public static final String URL_YJHD_INFO = "stu_10_2.aspx";
    public static final String URL_MODIMG = "modimg.aspx";
    public static final String URL_MODPWD = "modpwd.aspx";

    public static final String URL_ZYSP_MAIN = "stu_11.aspx";



    /**
     * Each params entry is a {name, value} pair, and values are not percent-encoded. For example,
     * pairs {"a","1"} and {"b","x y"} with "stu_1.aspx" give URL_ROOT + "stu_1.aspx?a=1&b=x%20y".
     */
    public static String parse(String id , String[]... params){
        String targetUrl = URL_ROOT + id;

        // With no pairs, no "?" is added and the URL is just base plus id.
        if(params.length > 0){
            targetUrl += "?";
            for(int i = 0 ; i < params.length ; i++){
                targetUrl += params[i][0] + "=" + params[i][1];
                // Breaking on the last pair keeps a trailing "&" off the URL.
                if(i == params.length - 1){
                    break;
                }
                targetUrl += "&";
            }
        }
        // Every space in the whole URL, including the base and id, becomes %20.
        targetUrl = targetUrl.replaceAll(" " , "%20");
        Log.i("targetUrl------->" , targetUrl);
        return targetUrl;
    }

    /**
     * Builds the URL the same way as the form above, but with an explicit base in place of
     * URL_ROOT.
     */
    public static String parse(String root , String id , String[]... params){
        String targetUrl = root + id;

        if(params.length > 0){
            targetUrl += "?";
            for(int i = 0 ; i < params.length ; i++){
                targetUrl += params[i][0] + "=" + params[i][1];
                if(i == params.length - 1){
                    break;
                }
                targetUrl += "&";
            }
        }
        targetUrl = targetUrl.replaceAll(" " , "%20");
        Log.i("targetUrl------->" , targetUrl);
        return targetUrl;
    }

    /**
     * Always adds "?", even with no pairs, so an empty call gives root + "jk/login_s.aspx?".
     */
    public static String loginParse(String root , String[]... params){
        String loginPage = root + "jk/login_s.aspx";
        String targetUrl = loginPage + "?";
        for(int i = 0 ; i < params.length ; i++){
            targetUrl += params[i][0] + "=" + params[i][1];
            if(i == params.length - 1){
                break;
            }
            targetUrl += "&";
        }
        targetUrl = targetUrl.replaceAll(" " , "%20");
        // Logs only the page, not the query, so the pair values stay out of the log.
        Log.i("targetUrl------->" , loginPage);
        return targetUrl;
    }
}
