/*
 * Central table of server endpoints and URL templates. Templates carry String.format placeholders
 * that callers fill, and a static initializer lets an asset file named server.dat replace some
 * defaults. Only the non-final fields named in that block can be overridden; the final constants
 * and the other non-final fields keep the values written here.
 */
package com.ralrarix.soccermaster.common;

import com.ralrarix.soccermaster.AppContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class HttpConfig {

    //文件下载
    public static final String UPDATE_SAVENAME = "soccer.apk";

    /**
     * 图标地址
     */
    public static final String HTTP_TOURNAMENT_ICON_URL = "http://r3.footballcdn.example/datacenter/tournament/%d.jpg";
    /**
     * Filled with String.format and an int id: for id 42 the path ends in 42.png. As compile-time
     * constants, the final String fields are inlined, so reading them does not trigger the static
     * block.
     */
    public static final String HTTP_TEAM_ICON_URL = "http://r3.footballcdn.example/datacenter/smteams/%d.png";

    //接口地址
    public static String HTTP_MAIN_SERVER_URL = "http://client.footballhub.example/action/NewMobileHandler.ashx";
    public static String HTTP_DATA_SERVER_URL = "http://data.footballhub.example/Ajax/Soccer.ashx";

    /**
     * 赛事中心
     */
    public static String LIVESCORE_DETAIL = "http://h5.footballhub.example/app/score/detail.html?mid=%d&index=%s&hid=%d&vid=%d&hname=%s&vname=%s&score=%s&status=%d&mtime=%s";
    /**
     * The detail template above takes nine arguments in placeholder order, %d, %s, %d, %d, %s, %s,
     * %s, %d, %s, matching its mid, index, hid, vid, hname, vname, score, status and mtime query
     * keys.
     */
    public static String LIVESCORE_LIVE = "http://h5.footballhub.example/app/live/live.html?mid=%d";

    /**
     * 资讯中心
     */
    public static String INFORMATION_NEWS_DETAIL = "http://h5.footballhub.example/app/news/index_%d.html";
    public static String INFORMATION_NEWS_DETAIL_DETAIL = "http://h5.footballhub.example/app/news/detail.html?nid=%d";
    public static String INFORMATION_NEWS_COMMENT = "http://h5.footballhub.example/app/news/comment.html?nid=%d";

    public static String INFORMATION_NEWS_SUBJECT = "http://h5.footballhub.example/app/event/event.html?nid=%d";

    /**
     *最新版本地址
     */
    public static String UPDATE_APK_SERVER = "http://update.footballhub.example/app/";
    public static String UPDATE_H5_SERVER = "http://update.footballhub.example/h5/";

    /**
     * 社区
     */
    public static final String COMMUNITY_HOT_URL = "http://h5.footballhub.example/app/hot/index_0.html";
    public static String COMMUNITY_LIST_DETAIL_URL = "http://h5.footballhub.example/app/zone/index_%d.html";
    public static String COMMUNITY_DETAIL_URL = "http://h5.footballhub.example/app/zone/detail.html?nid=%d";

    /**
     * 支付宝登录验证
     */
    public static final String ALIPAY_LOGIN_URL = "http://203.0.113.10:8004/action/user/MobileLoginVerify.ashx";

    // 用 assets 中 server.dat 的配置覆盖默认地址
    static {
        // Runs once, when the class is first initialized, and needs AppContext.getInstance() to be
        // usable by then; try-with-resources closes the asset stream even if loading fails.
        try (InputStream in = AppContext.getInstance().getAssets().open("server.dat")) {
            Properties p = new Properties();
            p.load(in);
            // getProperty falls back to the current default, so a key absent from server.dat
            // leaves that field unchanged.
            UPDATE_APK_SERVER = p.getProperty("UPDATE_APK_SERVER", UPDATE_APK_SERVER);
            UPDATE_H5_SERVER = p.getProperty("UPDATE_H5_SERVER", UPDATE_H5_SERVER);
            HTTP_MAIN_SERVER_URL = p.getProperty("HTTP_MAIN_SERVER_URL", HTTP_MAIN_SERVER_URL);
            HTTP_DATA_SERVER_URL = p.getProperty("HTTP_DATA_SERVER_URL", HTTP_DATA_SERVER_URL);
            LIVESCORE_DETAIL = p.getProperty("LIVESCORE_DETAIL", LIVESCORE_DETAIL);
            LIVESCORE_LIVE = p.getProperty("LIVESCORE_LIVE", LIVESCORE_LIVE);

            INFORMATION_NEWS_DETAIL = p.getProperty("INFORMATION_NEWS_DETAIL", INFORMATION_NEWS_DETAIL);
            INFORMATION_NEWS_DETAIL_DETAIL = p.getProperty("INFORMATION_NEWS_DETAIL_DETAIL", INFORMATION_NEWS_DETAIL_DETAIL);
            INFORMATION_NEWS_COMMENT = p.getProperty("INFORMATION_NEWS_COMMENT", INFORMATION_NEWS_COMMENT);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
