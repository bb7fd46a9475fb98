package com.ralrarix.soccermaster.activity.wap;

import android.webkit.WebViewClient;

/**
 * 应用内网页的公共 WebViewClient, 各页面按需覆写
 */
public class BaseWebViewClient extends WebViewClient {

    public BaseWebViewClient() {
        super();
    }
}
