/*
 * Caches one promotional banner in private shared preferences. load posts a request and, on
 * success, write stores the first banner of the reply, while read rebuilds a banner object from
 * the stored keys. Until a request succeeds, read returns a banner with empty strings and sort 0.
 * A failed request leaves the previously cached banner in place.
 */
package com.ralrarix.soccermaster.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.VolleyError;
import com.ralrarix.soccermaster.AppContext;
import com.ralrarix.soccermaster.bean.BannerBean;
import com.ralrarix.soccermaster.utils.network.HttpListener;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BannersUtil {

	private final static String TAG = "BannersUtil";
	/**
	 * Created eagerly when the class loads, so every caller of getSingleInstance shares this one
	 * object.
	 */
	private static final BannersUtil singleInstance = new BannersUtil();
	public final static String CUSTOM_CONFIG_FILE_NAME = "bannersFile";

	public static BannersUtil getSingleInstance() {
		return singleInstance;
	}

	/**
	 * Each call builds a new Banner from the four stored keys; a missing key falls back to "" or
	 * 0.
	 */
	public BannerBean.Banner read() {
		SharedPreferences sp = getSharedPref();
		BannerBean.Banner banner = new BannerBean.Banner();
		banner.setTitle(sp.getString("title", ""));
		banner.setImageurl(sp.getString("imageurl", ""));
		banner.setLinkurl(sp.getString("linkurl", ""));
		banner.setSort(sp.getInt("sort", 0));
		return banner;
	}

	public void write(List<BannerBean.Banner> bannerList) {
		SharedPreferences sp = getSharedPref();
		SharedPreferences.Editor editor = sp.edit();
		// Only index 0 is kept, so a list of three banners stores just the first. A null or empty
		// list resets all four keys, and read then gives an empty banner.
		if (bannerList != null && bannerList.size() != 0) {
			editor.putString("title", bannerList.get(0).getTitle());
			editor.putString("imageurl", bannerList.get(0).getImageurl());
			editor.putString("linkurl", bannerList.get(0).getLinkurl());
			editor.putInt("sort", bannerList.get(0).getSort());
		} else {
			editor.putString("title", "");
			editor.putString("imageurl", "");
			editor.putString("linkurl", "");
			editor.putInt("sort", 0);
		}
		// commit writes synchronously on the calling thread, so a read right after this sees the
		// new values.
		editor.commit();
	}

	/**
	 * load banner to cache
	 */
	public void load(Context ctx) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "27");
		JSONObject jsonParams = new JSONObject();
		// The params field carries an empty JSON object, serialized as "{}".
		params.put("params", jsonParams.toString());
		VolleyUtil.sendStringRequestByPost(ctx, TAG, params, BannerBean.class,
				new HttpListener<BannerBean>() {
					@Override
					public void onSuccess(BannerBean result) {
						getSingleInstance().write(result.getData());
					}

					@Override
					public void onVolleyError(VolleyError volleyError) {

					}

					@Override
					public void onCodeError(int code, String message) {

					}

					@Override
					public void onException(Exception exception) {

					}
				});
	}

	private SharedPreferences getSharedPref() {
		return AppContext.getInstance().getSharedPreferences(CUSTOM_CONFIG_FILE_NAME, Context.MODE_PRIVATE);
	}

}
