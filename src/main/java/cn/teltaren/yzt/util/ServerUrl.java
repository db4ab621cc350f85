/*
 * Holds the app's server hosts and the URLs built from them as mutable statics. Every host goes
 * through host(), so setting the yzt.server system property sends all traffic to that one host.
 * Most URLs are built once, when the class loads. setServerIP later rebuilds only the dealmobile
 * family, and setServerUrlList must run before serverUrlList is read.
 */
package cn.teltaren.yzt.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ServerUrl {
    public static final String APPID = "YOUR_APP_ID";
    /** When set (e.g. -Dyzt.server=127.0.0.1:8080), this one host stands for every host below. */
    private static final String HOST = System.getProperty("yzt.server");

    private static String host(String given) {
        return HOST == null ? given : HOST;
    }

    /**
     * Static fields initialise in textual order, so HOST is already read when this line and the
     * ones below call host().
     */
    public static String SERVER_IP = host("app.example");
    public static List<String> serverUrlList = null;
    /**
     * serverUrlList stays null until this runs, and each call replaces the list with four fresh
     * entries; under the override all four are the same host.
     */
    public static void setServerUrlList() {
        serverUrlList = new ArrayList<>();
        serverUrlList.add(host("app.example"));
        serverUrlList.add(host("app1.example"));
        serverUrlList.add(host("app2.example"));
        serverUrlList.add(host("app3.example"));
    }
    /**
     * Unlike SERVER_URL, this already carries its scheme, so the H5 page URLs below just append
     * paths.
     */
    public static String SERVER_IP_NEW= "http://" + host("h5.example");
    /** Qiniu's upload host: the stand-in's /qiniu when yzt.server is set; null leaves the SDK's own zone. */
    public static String QINIU_UP_HOST = HOST == null ? null : HOST + "/qiniu";
    public static String URL_GETSYSTEMDATE = SERVER_IP_NEW+"";
    public static String URL_WORDFARM = SERVER_IP_NEW+"/view/en/wordsfarm/index.html";
    public static String URL_WORDACTION = SERVER_IP_NEW+"/view/en/wordsfarm/activity.html";
    //听力测试
    public static String URL_LISTENRESLUT = SERVER_IP_NEW+"/view/en/speekTest/exam-result.html";
    // 服务器地址
    public static String SERVER_URL = "http://" + SERVER_IP;
    // 服务器路径
    public static String DEALMOBILE_URL = SERVER_URL + File.separator
            + "dealmobile.do";
    /**
     * Derived from DEALMOBILE_URL, so setServerIP must rebuild it in the same order.
     */
    public static String UPLOADFILE_URL = DEALMOBILE_URL + "?action=upload";
    // 查询单词内容,生词本
    public static String READWORD_URL = SERVER_URL
            + "/dealmobile.do?action=redirectPage&type=2";
    public static String WAPLESSON_URL = SERVER_URL
            + "/dealmobile.do?action=redirectPage&type=1";
    public static String XVWEI_URL = SERVER_URL
            + "/dealmobile.do?action=redirectPage&type=6";
    //校讯通fragments登录地址
    public static String XXTLOGIN_URL = "http://admin.example/ext/gdxxt/gdxxt-base-data!sysDateValidToken.action";

    
    //语音评测服务器
    public static String yzsServer = "eval.hivoice.cn";
    public static int yzsPort = 80;
    //语音评测appid
    public static String xunfeiAppId = "YOUR_XUNFEI_APP_ID";

    public static String getSERVER_IP() {
        return SERVER_IP;
    }

    /**
     * Rebuilds SERVER_URL, then DEALMOBILE_URL, then UPLOADFILE_URL, since each depends on the
     * previous one; READWORD_URL, WAPLESSON_URL and XVWEI_URL keep the host from class load.
     */
    public static void setServerIP(String pServerIP) {
        SERVER_IP = pServerIP;
        SERVER_URL = "http://" + SERVER_IP;
        DEALMOBILE_URL = SERVER_URL + File.separator
                + "dealmobile.do";
        UPLOADFILE_URL = DEALMOBILE_URL + "?action=upload";
    }
}
