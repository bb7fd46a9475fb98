/*
 * Holds app-wide data in two layers: static fields for the device id, the app version name and
 * code, and the local H5 package version, plus one lazily created shared instance for the
 * commender fields, the screen size and the logged-in user's fields. Login state is worked out
 * from the user id and token alone. Logging out clears only the user fields. Every String getter
 * turns an unset value into "".
 */
package com.ralrarix.soccermaster;

import android.text.TextUtils;

/**
 * 全局数据: 设备、版本、渠道信息和登录用户信息.
 */
public class AppData {

    public static String UUID;
    public static String APPVERSION;
    public static int APPVERSIONCODE;
    /**
     * 本地 H5 包的版本号
     */
    public static int H5VERSIONCODE = 1;

    private static AppData instance;

    private int commenderID;
    private String commenderName;
    private int screenWidth;
    private int screenHeight;

    private String userId;
    private String userType;
    private String userToken;
    private String userName;
    private String userface;
    private String nickname;
    private String mobile;

    /**
     * synchronized, so two threads making the first call cannot each create an instance; the one
     * instance is created on first use and is reused after that.
     */
    public static synchronized AppData getInstance() {
        if (instance == null) {
            instance = new AppData();
        }
        return instance;
    }

    public static int getAPPVERSIONCODE() {
        return APPVERSIONCODE;
    }

    public static String getAPPVERSION() {
        return APPVERSION;
    }

    /**
     * Both id and token must be non-empty, so setting only one of them still reads as logged out.
     * Example: userId "42" with a null token gives false.
     */
    public boolean isUserLogin() {
        return !TextUtils.isEmpty(userId) && !TextUtils.isEmpty(userToken);
    }

    /**
     * 退出登录: 只清除用户信息
     */
    public void clear() {
        // commenderID, commenderName and the screen size are left as they are, and isUserLogin()
        // returns false afterwards because id and token are null.
        userId = null;
        userType = null;
        userToken = null;
        userName = null;
        userface = null;
        nickname = null;
        mobile = null;
    }

    /**
     * Lets every String getter return "" for a field that was never set or was cleared, so after
     * clear() getUserId() returns "" and not null.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public int getCommenderID() {
        return commenderID;
    }

    public void setCommenderID(int commenderID) {
        this.commenderID = commenderID;
    }

    public String getCommenderName() {
        return nonNull(commenderName);
    }

    public void setCommenderName(String commenderName) {
        this.commenderName = commenderName;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public String getUserId() {
        return nonNull(userId);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserType() {
        return nonNull(userType);
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getUserToken() {
        return nonNull(userToken);
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getUserName() {
        return nonNull(userName);
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserface() {
        return nonNull(userface);
    }

    public void setUserface(String userface) {
        this.userface = userface;
    }

    public String getNickname() {
        return nonNull(nickname);
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return nonNull(mobile);
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
