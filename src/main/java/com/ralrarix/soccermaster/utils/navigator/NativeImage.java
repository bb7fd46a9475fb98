/*
 * Downloads the picture at url into a folder on external storage on whatever thread runs
 * saveFileRunnable, then posts a toast with the saved path or a failure text through handler. The
 * toast is shown from the handler's thread, so that handler needs a looper thread such as the UI
 * thread.
 */
package com.ralrarix.soccermaster.utils.navigator;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片保存到 SD 卡, 结果通过 handler 提示
 */
public class NativeImage {

    private final Activity activity;
    private final Handler handler;
    private final String url;

    /**
     * Does blocking network and file I/O, so it belongs off the main thread; any exception on the
     * way turns into the failure message.
     */
    public Runnable saveFileRunnable = new Runnable() {
        @Override
        public void run() {
            String msg;
            try {
                File dir = new File(Environment.getExternalStorageDirectory(), "CM_SM/Images");
                dir.mkdirs();
                // The file name is the text after the last slash, so a url ending in /a/b.jpg
                // gives b.jpg; a url ending in a slash gives an empty name, which falls back to
                // the current time in milliseconds plus .jpg.
                String name = url.substring(url.lastIndexOf('/') + 1);
                if (name.length() == 0) {
                    name = System.currentTimeMillis() + ".jpg";
                }
                File file = new File(dir, name);
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                out.close();
                in.close();
                msg = "图片已保存到" + file.getAbsolutePath();
            } catch (Exception e) {
                msg = "图片保存失败";
            }
            // Copied into a final local so the anonymous Runnable posted below can capture it.
            final String tip = msg;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, tip, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    public NativeImage(Activity activity, Handler handler, String url) {
        this.activity = activity;
        this.handler = handler;
        this.url = url;
    }
}
