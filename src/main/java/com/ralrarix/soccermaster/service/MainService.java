/*
 * Started service that, on each start request, reloads the customization settings, the push
 * settings and the banners, then tells the system not to restart it if killed.
 */
package com.ralrarix.soccermaster.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ralrarix.soccermaster.activity.custom.CustomConfiger;
import com.ralrarix.soccermaster.activity.push.LiveScorePushConfiger;
import com.ralrarix.soccermaster.utils.BannersUtil;

/**
 * 后台服务: 启动时加载定制、推送设置和广告图
 */
public class MainService extends Service {

    /**
     * Convenience starter; when the service is already running, a repeated call reaches
     * onStartCommand again rather than creating a new instance.
     */
    public static void start(Context context) {
        context.startService(new Intent(context, MainService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The customization singleton's read comes before its load, which gets this service as
        // context.
        CustomConfiger.getSingleInstance().read();
        CustomConfiger.getSingleInstance().load(this);
        LiveScorePushConfiger.getSingleInstance().load(this);
        BannersUtil.getSingleInstance().load(this);
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until start is called again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is used only through startService.
        return null;
    }
}
