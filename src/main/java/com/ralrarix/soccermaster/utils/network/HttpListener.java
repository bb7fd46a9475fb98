/*
 * Receives one request's outcome: a parsed result, a server error code and message, a local
 * exception, or a Volley network error.
 */
package com.ralrarix.soccermaster.utils.network;

import com.android.volley.VolleyError;

public interface HttpListener<T> {
    public abstract void onSuccess(T t);

    public abstract void onCodeError(int Code, String msg);

    public abstract void onException(Exception e);

    public abstract void onVolleyError(VolleyError volleyError);
}
