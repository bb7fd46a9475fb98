/*
 * Volley request that sends a MultipartEntity as its body and hands the response text to the
 * listener. setMultiPartEntity has to be called before Volley sends the request, because the
 * content type and the body are both read from that entity.
 */
package com.ralrarix.soccermaster.utils.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * 上传文件的请求, 返回字符串
 */
public class MultipartRequest extends Request<String> {

    private final Response.Listener<String> mListener;
    private MultipartEntity mMultiPartEntity;

    public MultipartRequest(int method, String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mListener = listener;
    }

    public void setMultiPartEntity(MultipartEntity entity) {
        mMultiPartEntity = entity;
    }

    @Override
    public String getBodyContentType() {
        // Throws NullPointerException if no entity has been set.
        return mMultiPartEntity.getContentType();
    }

    @Override
    public byte[] getBody() {
        return mMultiPartEntity.getBody();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes with the charset named in the Content-Type header, with Volley's parser
            // falling back to ISO-8859-1; an unsupported charset name drops to the platform
            // default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // The cache entry is built from the response headers.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
