/*
 * Adds the fields every server request carries, such as the device id, platform, app version and
 * the user's id, type and token. These go either into a parameter map or into a multipart body,
 * and a map can also be flattened into a query string. Each helper fills the container it is given
 * in place and returns that same object, passing null straight through.
 */
package com.ralrarix.soccermaster.utils;

import android.os.Build;

import com.ralrarix.soccermaster.AppData;
import com.ralrarix.soccermaster.utils.network.MultipartEntity;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ParamUtils {

    /**
     * Uses lower-case keys and "identid" for the device id, unlike the POST variant. put replaces
     * any caller value stored under the same key.
     */
    public static Map<String, String> getRequestParamGet(Map<String, String> map) {
        if (map != null) {
            map.put("pcode", "android");
            map.put("identid", AppData.UUID);
            map.put("userid", AppData.getInstance().getUserId());
        }
        return map;
    }

    public static Map<String, String> getRequestParamPost(Map<String, String> map) {
        if (map != null) {
            map.put("uuid", AppData.UUID);
            map.put("platformCode", "Android");
            map.put("platformVersion", android.os.Build.VERSION.RELEASE);
            map.put("appVersion", AppData.APPVERSION);
            map.put("UserID", AppData.getInstance().getUserId());
            map.put("usertype", AppData.getInstance().getUserType());
            map.put("token", AppData.getInstance().getUserToken());
            // The sign field is always sent empty.
            map.put("sign", "");
            map.put("cmdId", String.valueOf(AppData.getInstance().getCommenderID()));
            map.put("cmdName", AppData.getInstance().getCommenderName());
        }
        return map;
    }

    /**
     * {a=1, b=null} becomes "a=1&b=", in the map's iteration order. The final "&" is trimmed, and
     * a null or empty map gives "". Values are written exactly as given, with no encoding.
     */
    public static String mapToStringParams(Map<String, String> params) {
        String postParams = "";
        String value = "";
        if (params != null) {
            Set<String> keys = params.keySet();
            Iterator<String> it = keys.iterator();
            while (it.hasNext()) {
                String key = it.next();
                value = params.get(key);
                postParams += key + "=" + (value == null ? "" : value) + "&";
            }
        }
        if (postParams.length() > 0) {
            postParams = postParams.substring(0, postParams.length() - 1);
        }
        return postParams;
    }

    /**
     * Adds the same ten fields as getRequestParamPost, as string parts.
     */
    public static MultipartEntity getMutipartEntityPost(MultipartEntity mutiEntity) {

        if (mutiEntity != null) {
            mutiEntity.addStringPart("uuid", AppData.UUID);
            mutiEntity.addStringPart("platformCode", "Android");
            mutiEntity.addStringPart("platformVersion", android.os.Build.VERSION.RELEASE);
            mutiEntity.addStringPart("appVersion", AppData.APPVERSION);
            mutiEntity.addStringPart("UserID", AppData.getInstance().getUserId());
            mutiEntity.addStringPart("usertype", AppData.getInstance().getUserType());
            mutiEntity.addStringPart("token", AppData.getInstance().getUserToken());
            mutiEntity.addStringPart("sign", "");
            mutiEntity.addStringPart("cmdId", String.valueOf(AppData.getInstance().getCommenderID()));
            mutiEntity.addStringPart("cmdName", AppData.getInstance().getCommenderName());
        }
        return mutiEntity;
    }
}
