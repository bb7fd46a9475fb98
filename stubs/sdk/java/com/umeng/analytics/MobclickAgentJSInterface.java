// Stand-in for the analytics SDK's WebView bridge: keeps the page's chrome client, sends nothing.
package com.umeng.analytics;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MobclickAgentJSInterface {

    public MobclickAgentJSInterface(Context context, WebView webView, WebChromeClient client) {
        webView.setWebChromeClient(client);
    }
}
