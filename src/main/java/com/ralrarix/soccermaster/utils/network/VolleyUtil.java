/*
 * Sends Volley string and multipart requests to the app's servers and turns each reply into a
 * typed result for an HttpListener. Every request goes through addRequest onto the one queue held
 * by the singleton, so init must run with a Context before any send method. A reply is first read
 * as a JSON object: a Code of 0 is parsed with Gson and passed to onSuccess, another code goes to
 * onCodeError with Msg, and parse failures go to onException. Some result types have their raw
 * success body stored in BeanCacher, and on a network error that copy is parsed and handed to
 * onSuccess instead.
 */
package com.ralrarix.soccermaster.utils.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.ralrarix.soccermaster.R;
import com.ralrarix.soccermaster.bean.NewLiveScoresBean;
import com.ralrarix.soccermaster.bean.NewsListBean;
import com.ralrarix.soccermaster.bean.NewsTypeBean;
import com.ralrarix.soccermaster.common.HttpConfig;
import com.ralrarix.soccermaster.utils.AppUtils;
import com.ralrarix.soccermaster.utils.BeanCacher;
import com.ralrarix.soccermaster.utils.Logger;
import com.ralrarix.soccermaster.utils.ParamUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class VolleyUtil {

    /**
     * Created lazily by getInstance; volatile so the double-checked lock in getInstance publishes
     * a fully built object to other threads.
     */
    private static volatile VolleyUtil instance = null;
    /**
     * Null until init is called; getRequestQueue and addRequest hand it out as is, and the cancel
     * methods skip their work while it is null.
     */
    private RequestQueue requestQueue;
    /**
     * Shared by every request for the life of the class: once the network-error tip has been shown
     * for one cached fallback, later fallbacks stay silent, and nothing here sets it back to
     * false.
     */
    private static boolean isShown = false;
    /**
     * Per-attempt timeout in milliseconds, 15000.
     */
    private static final int TIME_OUT = 15 * 1000;

    private VolleyUtil() {
    }

    /**
     * Builds a fresh queue on each call, replacing any earlier one; requests already on the old
     * queue are not moved to the new one.
     */
    public void init(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    //返回Volley请求队列
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    //得到VolleyUtil的一个单例模式实例
    public static VolleyUtil getInstance() {
        if (instance == null) {
            synchronized (VolleyUtil.class) {
                if (instance == null) {
                    instance = new VolleyUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Tags the request only when a tag is given, so cancelAllByTag can find it later. Volley's own
     * response cache is switched off; offline fallback comes only from BeanCacher in the
     * listeners.
     */
    private static <T> void addRequest(RequestQueue requestQueue, Request<T> request, Object tag) {
        if (tag != null) {
            request.setTag(tag);
        }
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT,
                1, 1.0f));//超时请求还可以尝试请求1次，但是请求时间会延长到2*TIME_OUT

        requestQueue.add(request);
    }

    //通过tag来取消某个activity所有的联网请求
    public void cancelAllByTag(Object tag) {

        if (requestQueue != null && tag != null) {
            requestQueue.cancelAll(tag);
        }
    }

    //取消本activity所有的联网请求
    public void cancelAll(Context context) {
        // Passes the Context itself as the tag, so this only cancels requests that were sent with
        // that same object as their tag.
        if (requestQueue != null) {
            requestQueue.cancelAll(context);
        }
    }

    /**
     * Posts to the main server URL; the overload below handles the reply.
     */
    public static <T> void sendStringRequestByPost(final Context context, Object tag, final Map<String, String> params,
                                                   final Class<T> clazz, final HttpListener<T> listener) {
        sendStringRequestByPost(context, HttpConfig.HTTP_MAIN_SERVER_URL, tag, params, clazz, listener);

    }

    /**
     * The result type picks the caching: NewsListBean bodies are stored per clltypeid read from
     * the JSON string under the "params" key, NewsTypeBean bodies under the class name alone, and
     * other types are not cached and get no offline fallback.
     */
    public static <T> void sendStringRequestByPost(final Context context, String url, Object tag,
                                                   final Map<String, String> params,
                                                   final Class<T> clazz, final HttpListener<T> listener) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Logger.e("onResponse Post", "s = " + s);
                try {
                    JSONTokener jsonParser = new JSONTokener(s);
                    // The cast fails for a body that is a JSON array or a bare value; the
                    // ClassCastException is caught below and reported through onException.
                    JSONObject js = (JSONObject) jsonParser.nextValue();
                    int code = js.getInt("Code");
                    if (code == 0) {
                        T t = new Gson().fromJson(s, clazz);
                        listener.onSuccess(t);

                        // Caching runs after onSuccess, so if it throws, for example when params
                        // has no "params" entry holding a JSON object with clltypeid, the listener
                        // gets onException after it has already received the result.
                        if (clazz.getName().equals(NewsListBean.class.getName())) {
                            JSONObject obj = new JSONObject(String.valueOf(params.get("params")));
                            BeanCacher.setCache(clazz.getName() + obj.get("clltypeid"), s);
                        } else if (clazz.getName().equals(NewsTypeBean.class.getName())) {
                            BeanCacher.setCache(clazz.getName(), s);
                        }
                    } else {
                        listener.onCodeError(code, js.getString("Msg"));
                    }
                } catch (Exception e) {
                    listener.onException(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Only the two cached types can recover; the cache key is rebuilt exactly as in
                // the success path, so a NewsListBean error for a clltypeid that never succeeded
                // finds nothing.
                if (clazz.getName().equals(NewsListBean.class.getName()) || clazz.getName().equals(NewsTypeBean.class.getName())) {
                    try {
                        String cache;
                        if (clazz.getName().equals(NewsTypeBean.class.getName())) {
                            cache = BeanCacher.getCache(clazz.getName());
                        } else {
                            JSONObject obj = new JSONObject(String.valueOf(params.get("params")));
                            cache = BeanCacher.getCache(clazz.getName() + obj.get("clltypeid"));
                        }

                        // An empty or missing cache, or any failure while reading or parsing it,
                        // ends in onVolleyError with the original network error.
                        if (!TextUtils.isEmpty(cache)) {
                            T t = new Gson().fromJson(cache, clazz);
                            if (!isShown) {
                                isShown = true;
                                AppUtils.showTip(context, context.getString(R.string.rquest_network_error));
                            }

                            // The listener gets this cached result through the same onSuccess as a
                            // fresh one; the tip above is shown at most once.
                            listener.onSuccess(t);
                        } else {
                            listener.onVolleyError(volleyError);
                        }
                    } catch (Exception e) {
                        listener.onVolleyError(volleyError);
                    }
                } else {
                    listener.onVolleyError(volleyError);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // With null params the base class supplies the body; otherwise ParamUtils builds
                // the POST map and checkParams replaces null values with empty strings.
                return params == null ? super.getParams() : checkParams(ParamUtils.getRequestParamPost(params));
            }
        };

        addRequest(getInstance().getRequestQueue(), stringRequest, tag); //将request加入队列
    }


    /**
     * Returns the same map it receives after changing each null value to an empty string in place;
     * putting a value for a key that is already present adds no entry, so the iteration can go on.
     * The query string is built only for the log line: {a=1, b=2} logs the main server URL
     * followed by ?a=1&b=2, in iteration order, with the trailing & cut off.
     */
    private static Map<String, String> checkParams(Map<String, String> map) {
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        String query = "";
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            if (entry.getValue() == null) {
                map.put(entry.getKey(), "");
            }
            query += entry.getKey() + "=" + entry.getValue() + "&";
        }
        Logger.e("checkParams", "url = " + HttpConfig.HTTP_MAIN_SERVER_URL + "?" + (query.length() > 0 ? query.substring(0, query.length() - 1) : query));
        return map;
    }

    /**
     * Sends a GET to the data server URL; the overload below does the work.
     */
    public static <T> void sendStringRequestByGet(final Context context, Object tag, final Map<String, String> params,
                                                  final Class<T> clazz, final HttpListener<T> listener) {
        sendStringRequestByGet(context, HttpConfig.HTTP_DATA_SERVER_URL, tag, params, clazz, listener);
    }

    /**
     * Unlike the POST path, every successful GET body is cached and every network error tries that
     * cache, so any result type can fall back to stored data.
     */
    public static <T> void sendStringRequestByGet(final Context context, String url, Object tag, final Map<String, String> params,
                                                  final Class<T> clazz, final HttpListener<T> listener) {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Logger.e("onResponse Get", "s = " + s);
                try {
                    JSONTokener jsonParser = new JSONTokener(s);
                    JSONObject js = (JSONObject) jsonParser.nextValue();
                    int code = js.getInt("Code");
                    if (code == 0) {
                        T t = new Gson().fromJson(s, clazz);
                        listener.onSuccess(t);
                        // NewLiveScoresBean is cached separately for each "type" param. Every
                        // other successful GET is cached under its class name and its params.
                        if (clazz.getName().equals(NewLiveScoresBean.class.getName())) {
                            BeanCacher.setCache(clazz.getName() + params.get("type"), s);
                        } else {
                            // The key appends the map's toString, so params {id=5} are stored
                            // under the class name followed by {id=5}; the same entries in another
                            // iteration order give a different key.
                            BeanCacher.setCache(clazz.getName() + params, s);
                        }
                    } else {
                        listener.onCodeError(code, js.getString("Msg"));
                    }
                } catch (Exception e) {
                    listener.onException(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                try {
                    String cache;
                    if (clazz.getName().equals(NewLiveScoresBean.class.getName())) {
                        // Built the same way as the key written on success, so a lookup only hits
                        // when type, or the whole params map, matches an earlier successful
                        // request.
                        cache = BeanCacher.getCache(clazz.getName() + params.get("type"));
                    } else {
                        cache = BeanCacher.getCache(clazz.getName() + params);
                    }

                    if (!TextUtils.isEmpty(cache)) {
                        T t = new Gson().fromJson(cache, clazz);
                        if (!isShown) {
                            isShown = true;
                            AppUtils.showTip(context, context.getString(R.string.rquest_network_error));
                        }

                        listener.onSuccess(t);

                    } else {
                        listener.onVolleyError(volleyError);
                    }
                } catch (Exception e) {
                    listener.onVolleyError(volleyError);
                }
            }
        }) {
            @Override
            public String getUrl() {
                // Volley asks getUrl for the address, so the query string is rebuilt from params
                // on each call; when ParamUtils gives an empty string, the bare url is used.
                String sParams = ParamUtils.mapToStringParams(ParamUtils.getRequestParamGet(params));
                if (sParams.equals("")) {
                    return super.getUrl();
                } else {
                    Logger.e("getUrl", url + "?" + sParams);
                    return url + "?" + sParams;
                }
            }
        };

        addRequest(getInstance().getRequestQueue(), stringRequest, tag); //将request加入队列
    }

    /**
     * Always posts to the main server URL; results are never cached and a network error goes
     * straight to onVolleyError.
     */
    public static <T> void sendMultipartRequest(final Context context, Object tag, MultipartEntity multipartEntity,
                                                final Class<T> clazz, final HttpListener<T> listener) {
        MultipartRequest multipartRequest = new MultipartRequest(Request.Method.POST,
                HttpConfig.HTTP_MAIN_SERVER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONTokener jsonParser = new JSONTokener(s);
                    JSONObject js = (JSONObject) jsonParser.nextValue();
                    int code = js.getInt("Code");
                    if (code == 0) {
                        T t = new Gson().fromJson(s, clazz);
                        listener.onSuccess(t);
                    } else {
                        listener.onCodeError(code, js.getString("Msg"));
                    }
                } catch (Exception e) {
                    listener.onException(e);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onVolleyError(volleyError);
            }
        });

        // The caller's entity is passed through ParamUtils before it is attached, and the entity
        // that call returns is the one sent.
        multipartRequest.setMultiPartEntity(ParamUtils.getMutipartEntityPost(multipartEntity));

        addRequest(getInstance().getRequestQueue(), multipartRequest, tag); //将request加入队列
    }
}
