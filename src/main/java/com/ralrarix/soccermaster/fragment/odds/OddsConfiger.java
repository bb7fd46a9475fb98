/*
 * Stores the set of starred match IDs in a private SharedPreferences file, as one comma-separated
 * string under a single key. save writes only the keys whose value is true, and read turns every
 * stored ID back into a true entry. clear writes an empty string, which read treats as no stars.
 */
package com.ralrarix.soccermaster.fragment.odds;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class OddsConfiger {
    public static final String ODDS_CONFIG_FILE_NAME = "oddsConfigFile";
    private static final String ODDS_ATTENTIONS_KEY = "oddsAttentions";
    //清除所有配置信息
    public static void clear(SharedPreferences sp) {
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            // read checks for exactly this empty string, so after clear it returns an empty map.
            editor.putString(ODDS_ATTENTIONS_KEY, "");
            editor.commit();
        }
    }

    public static void clear(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(ODDS_CONFIG_FILE_NAME, Context.MODE_PRIVATE);
            clear(sp);
        }
    }

    //保存关注配置信息
    public static void save(Context context, Map<String,Boolean> attentions){
        // A null context skips the write.
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(ODDS_CONFIG_FILE_NAME, Context.MODE_PRIVATE);
            save(sp,attentions);
        }
    }

    //保存关注配置信息
    public static void save(SharedPreferences sp, Map<String,Boolean> attentions){
        if (sp != null && attentions !=null) {
            SharedPreferences.Editor edit = sp.edit();
            //格式：value1,value2,value3
            String attentionsValue="";
           // For example, {"12"→true, "7"→false, "30"→true} builds "12,30," and then "12,30", in
           // the map's iteration order. Because false entries are never written, they are gone
           // after the next read.
           for(Map.Entry<String,Boolean> entry:attentions.entrySet()){
               if(entry.getValue()){
                   attentionsValue+=entry.getKey()+",";
               }
           }
            // Drops the trailing comma. A map with no true entries stores an empty string.
            if(attentionsValue.length()>1){
                attentionsValue=attentionsValue.substring(0,attentionsValue.length()-1);
            }

            edit.putString(ODDS_ATTENTIONS_KEY, attentionsValue);
            // commit writes synchronously before returning.
            edit.commit();
        }
    }

    /**
     * 读取关注配置信息
     * @param context 上下文
     * @return 当前保存的值
     */
    public static Map<String,Boolean> read(Context context){
        Map<String,Boolean> attentions;
        if (context == null) {
            // A null context gives an empty map rather than null.
            attentions= new HashMap<>();
        } else {
            SharedPreferences sp = context.getSharedPreferences(ODDS_CONFIG_FILE_NAME, Context.MODE_PRIVATE);
            attentions= read(sp);
        }
        return attentions;
    }

    /**
     * 读取关注配置信息
     * @param sp SharedPreferences
     * @return 当前保存的值
     */
    public static Map<String,Boolean> read(SharedPreferences sp){
        Map<String,Boolean> attentions= new HashMap<>();
        // An empty or missing value means no stars. Otherwise each comma-separated ID becomes a
        // true entry, so "12,30" reads back as {"12"→true, "30"→true}.
        if(sp != null && !sp.getString(ODDS_ATTENTIONS_KEY, "").equals("")){
            String oddsConfigs =sp.getString(ODDS_ATTENTIONS_KEY, "");
            String[] oddsConfig_arr = oddsConfigs.split(",");
            for(int i=0;i<oddsConfig_arr.length;i++){
                attentions.put(oddsConfig_arr[i],true);
            }
        }
        return attentions;
    }
}
