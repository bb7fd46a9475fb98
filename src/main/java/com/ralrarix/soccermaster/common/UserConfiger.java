/*
 * Stores the last signed-in user's id, type, name and token in a private SharedPreferences file
 * and reads them back into UserLocalData. The Context overloads resolve that file and delegate to
 * the SharedPreferences overloads, which do the work; getSharedPref reaches the same file through
 * the application context. parseJsonString builds a UserLocalData from a JSON object instead of
 * from storage.
 */
package com.ralrarix.soccermaster.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ralrarix.soccermaster.AppContext;

import org.json.JSONObject;
import org.json.JSONTokener;

public class UserConfiger {

    public static final String USER_CONFIG_FILE_NAME = "userNamesFile";

    public static SharedPreferences getSharedPref() {
        return AppContext.getInstance()
                .getSharedPreferences(USER_CONFIG_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void save(Context context, UserLocalData usr) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(USER_CONFIG_FILE_NAME, Context.MODE_PRIVATE);
            save(sp, usr);
        }
    }

    public static void clear(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(USER_CONFIG_FILE_NAME, Context.MODE_PRIVATE);
            clear(sp);
        }
    }

    /**
     * Writes the four last-* keys plus an entry keyed by the user name with an empty value, then
     * commits synchronously; a null sp or user is ignored.
     */
    public static void save(SharedPreferences sp, UserLocalData usr) {
        if (sp != null && usr != null) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("last-usertoken", usr.userToken);
            edit.putString("last-usertype", usr.userType);
            edit.putString("last-username", usr.userName);
            edit.putString("last-userid", usr.userID);
            edit.putString(usr.userName, "");
            edit.commit();
        }
    }

    /**
     * Blanks only the token and id and leaves last-username and last-usertype in place, so a later
     * read still returns the name and type while isEmpty reports true.
     */
    public static void clear(SharedPreferences sp) {
        if (sp != null) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("last-usertoken", "");
            edit.putString("last-userid", "");
            edit.commit();
        }
    }

    /**
     * 从文件中读取保存的用户信息
     * @param context 上下文
     * @return 存储的用户信息
     */
    public static UserLocalData read(Context context) {
        if (context == null) {
            return new UserLocalData();
        }

        SharedPreferences sp = context.getSharedPreferences(USER_CONFIG_FILE_NAME, Context.MODE_PRIVATE);
        return read(sp);
    }

    /**
     * A null sp yields an object with all four fields empty, and keys never written read as empty
     * strings.
     */
    public static UserLocalData read(SharedPreferences sp) {
        UserLocalData userinfo = new UserLocalData();
        if (sp != null) {
            userinfo.userToken = sp.getString("last-usertoken", "");
            userinfo.userType = sp.getString("last-usertype", "");
            userinfo.userName = sp.getString("last-username", "");
            userinfo.userID = sp.getString("last-userid", "");
        }
        return userinfo;
    }


    /**
     * 将json字符串解析为用户信息对象
     * @param json json格式数据
     * @return 返回的对象
     */
    public static UserLocalData parseJsonString(String json) {
        UserLocalData usr = new UserLocalData();

        if (json == null) {
            return usr;
        }

        JSONTokener jsonDataParser = new JSONTokener(json);
        JSONObject jsData;
        // Fields are filled in order, and if a key is missing or the text is not a JSON object,
        // the exception is printed and earlier fields keep their values; for example, a missing
        // token key leaves id and name set but token and type empty.
        try {
            jsData = (JSONObject) jsonDataParser.nextValue();
            usr.userID = jsData.getString("id");
            usr.userName = jsData.getString("name");
            usr.userToken = jsData.getString("token");
            usr.userType = jsData.getString("usertype");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return usr;
    }

    public static class UserLocalData {
        public String userID = "";
        public String userType = "";
        public String userName = "";
        public String userToken = "";
        public UserLocalData() {
            clear();
        }

        public void clear( ) {
            userID = "";
            userType = "";
            userName = "";
            userToken = "";
        }

        /**
         * True when any one of the four fields is null or empty, so partial data, such as the data
         * left by clear(SharedPreferences), counts as no user.
         */
        public boolean isEmpty() {
            return TextUtils.isEmpty(userID) ||
                   TextUtils.isEmpty(userName) ||
                   TextUtils.isEmpty(userToken) ||
                   TextUtils.isEmpty(userType);
        }
    }
}
