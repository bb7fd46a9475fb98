package com.ralrarix.soccermaster.activity.wap;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 应用内网页的公共 WebViewClient, 各页面按需覆写
 */
public class BaseWebViewClient extends WebViewClient {

    public BaseWebViewClient() {
        super();
    }

    /**
     * 当前页面所在站点之外的链接交给系统浏览器打开, 不在暴露 NativeCall 的 WebView 中加载.
     * 交出去时返回 true, 本站链接返回 false, 由调用方在 WebView 中加载.
     */
    protected boolean openOutside(WebView view, String url) {
        String host = Uri.parse(url).getHost();
        if (host == null || view.getUrl() == null || host.equalsIgnoreCase(Uri.parse(view.getUrl()).getHost())) {
            return false;
        }
        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }
}
