/*
 * Keeps the user's live-score push options as six 0/1 flags in one comma-separated string under
 * the key "config_mine" in the app's private custom config preferences. write serialises a Free
 * object into that string, and read parses it back into a new Free object. load fetches the
 * server's configuration with action "117" and stores it through write, so a later read returns
 * the server values. A single eagerly created instance is shared through getSingleInstance, and
 * preference access goes through the application instance from AppContext.
 */
package com.ralrarix.soccermaster.activity.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.AppContext;
import com.ralrarix.soccermaster.bean.FreeBean;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Simple singleton that stores and loads the live score push configuration.
 */
public class LiveScorePushConfiger {
    public static final String CUSTOM_CONFIG_FILE_NAME = "customConfigFile";
    private static final String TAG = "LiveScorePushConfiger";
    private static final LiveScorePushConfiger singleInstance = new LiveScorePushConfiger();

    public static LiveScorePushConfiger getSingleInstance() {
        return singleInstance;
    }

    /**
     * Flag order is open, start, end, goal, red, time. For example, "1,0,1,1,0,0" yields open, end
     * and goal true. Any value other than "1" reads as false, and an empty string or a count other
     * than six leaves the new Free object untouched.
     */
    public FreeBean.Free read() {
        String configTemp = getSharedPref().getString("config_mine", "");
        FreeBean.Free myFree = new FreeBean.Free();

        if (!TextUtils.isEmpty(configTemp)) {
            String[] configTempArray = configTemp.split(",");
            if (configTempArray.length == 6) {
                myFree.setIsopen("1".equals(configTempArray[0]) ? true : false);
                myFree.setIsstart("1".equals(configTempArray[1]) ? true : false);
                myFree.setIsend("1".equals(configTempArray[2]) ? true : false);
                myFree.setIsgoal("1".equals(configTempArray[3]) ? true : false);
                myFree.setIsred("1".equals(configTempArray[4]) ? true : false);
                myFree.setIstime("1".equals(configTempArray[5]) ? true : false);
            }
        }
        return myFree;
    }

    public void write(FreeBean.Free myfree) {
        // Writes the same six-field order that read expects, so a value written here reads back
        // unchanged.
        String config_mine = (myfree.isopen() ? "1" : "0") + "," + (myfree.isstart() ? "1" : "0") + ","
                + (myfree.isend() ? "1" : "0") + "," + (myfree.isgoal() ? "1" : "0") + ","
                + (myfree.isred() ? "1" : "0") + "," + (myfree.istime() ? "1" : "0");

        SharedPreferences.Editor editor = getSharedPref().edit();
        editor.putString("config_mine", config_mine);
        // commit writes synchronously, so a read right after this call sees the new string.
        editor.commit();
    }

    public void load(Context ctx) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "117");
        params.put("params", new JSONObject().toString());
        // Sends empty JSON params. On success the response data replaces the stored configuration
        // whole; on any failure the stored string is kept.
        VolleyUtil.sendStringRequestByPost(ctx, "LiveScorePushConfiger", params, FreeBean.class,
                new HttpListener<FreeBean>() {
                    @Override
                    public void onSuccess(FreeBean freeBean) {
                        FreeBean.Free free = freeBean.getData();
                        LiveScorePushConfiger.getSingleInstance().write(free);
                    }

                    @Override
                    public void onCodeError(int code, String msg) {

                    }

                    @Override
                    public void onVolleyError(VolleyError volleyError) {

                    }

                    @Override
                    public void onException(Exception e) {

                    }
                });
    }

    /**
     * 获取自定义配置SharedPreferences
     */
    private SharedPreferences getSharedPref() {
        // Depends on AppContext.getInstance() being set up, since every read and write goes
        // through it.
        return AppContext.getInstance().getSharedPreferences(CUSTOM_CONFIG_FILE_NAME, Context.MODE_PRIVATE);
    }
}
