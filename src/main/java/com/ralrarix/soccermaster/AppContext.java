/*
 * Sets up app-wide services once per process when the Application starts, and keeps the instance
 * in a static field so other code can reach it through getInstance(). onCreate runs the init steps
 * in a fixed order because later steps read values that earlier ones store in AppData. The device
 * UUID feeds the push alias, and the channel name feeds the analytics channel. The image loader
 * gets a capped disk cache under CM_SM/Cache, with a fallback when that cache can't be opened. The
 * channel id and name are read from a marker entry inside the installed APK.
 */
package com.ralrarix.soccermaster;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ralrarix.soccermaster.utils.Logger;
import com.ralrarix.soccermaster.utils.TelephonyUtil;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AppContext extends Application {

    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";

    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    public static final String APP_SECRET = "YOUR_MIPUSH_APP_SECRET";

    /**
     * Assigned as the first step after super.onCreate(), so getInstance() returns null only for
     * code that runs before the Application is created.
     */
    private static AppContext singleInstance;

    public static AppContext getInstance() {
        return singleInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        singleInstance = this;

        // Order matters. singleInstance must already be set for initChannelInfo, which calls
        // getInstance(). initDeviceInfo must fill AppData.UUID before initXiaoMiPush uses it as
        // the alias. initChannelInfo must store the channel name before initUmeng reads it.
        initVolley();
        initVersion();
        initDeviceInfo();
        initChannelInfo();

        /*ImageLoader初始化*/
        initImageLoader(this);

        //初始化友盟统计
        initUmeng();
        //初始化小米推送
        initXiaoMiPush();


        //设置禁止统计
        MobclickAgent.openActivityDurationTrack(false);
    }

    /**
     * 初始化网络请求库
     */
    private void initVolley() {
        VolleyUtil.getInstance().init(this);
    }


    public void initImageLoader(Context context) {
        File cacheDir = initPicPath();

    /*disc cache 容量最大50M, 文件数量最多100*/
        int maxDiscCache = 50 * 1024 * 1024;
        int maxDiscCacheFileNum = 100;
    /*保存到内存的最大数量, 2M*/
        int maxMemoryCacheSize = 2 * 1024 * 1024;
        DiskCache discCache;
        try {
            // With no reserve directory, the LRU cache evicts once it passes 52,428,800 bytes or
            // 100 files, whichever comes first.
            discCache = new LruDiscCache(cacheDir, null, new HashCodeFileNameGenerator(), maxDiscCache, maxDiscCacheFileNum);
        } catch (IOException e) {
            // as the image loader does itself when its capped cache cannot be opened
            discCache = new UnlimitedDiscCache(cacheDir);
        }
        // Decoded bitmaps are held at most 1080x1920 and only one size per image. A 2,097,152-byte
        // LRU memory cache is used. Three below-normal-priority threads serve the newest request
        // first. Downloads use a 5,000 ms connect timeout and a 30,000 ms read timeout.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
            /*以1080为基准,scale*/
                .memoryCacheExtraOptions(1080, 1920)
                .threadPoolSize(3)//线程池
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(maxMemoryCacheSize))
                .memoryCacheSize(maxMemoryCacheSize)//内存缓存
                .discCache(discCache)//自定义缓存路径
                .discCacheSize(maxDiscCache)
                .discCacheFileCount(maxDiscCacheFileNum)
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000,
                        30 * 1000))
                .build();

        // ImageLoader must be initialised before any screen asks it to display an image, which is
        // why this runs in Application.onCreate.
        ImageLoader.getInstance().init(config);
    }

    /**
     * 得到图片缓存目录:CM_SM/Cache
     *
     */
    public File initPicPath() {
        // The directory is created if missing, and the result of mkdirs is not checked, so callers
        // get the File even when creation failed.
        File picTmpDir =
                StorageUtils.getOwnCacheDirectory(getApplicationContext(),
                        "CM_SM/Cache");
        if (!picTmpDir.exists()) {
            //noinspection ResultOfMethodCallIgnored
            picTmpDir.mkdirs();
        }
        return picTmpDir;
    }


    public void initChannelInfo() {
        /* 从apk中名称形如"jddchannel__1__mumayi__"的文件获取渠道信息
        * 1 :渠道id
        * mumayi :渠道名,用于统计
        * */

        ApplicationInfo appInfo =
                AppContext.getInstance().getApplicationInfo();
        ZipFile srcZipFile = null;
        String defaultInfo = "";
        try {
            srcZipFile = new ZipFile(appInfo.sourceDir);
            Enumeration<?> entries = srcZipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String name = entry.getName();
                // The first matching entry wins, and contains() also matches entries stored under
                // a folder, e.g. "META-INF/jddchannel__7__abc".
                if (name.contains("jddchannel__")) {
                    defaultInfo = name;
                    break;
                }
            }
        } catch (Exception ex) {
            // Any failure while opening or reading the APK is treated as having no channel marker,
            // so the defaults below apply.
            defaultInfo = "";
        } finally {
            try {
                if (srcZipFile != null) {
                    srcZipFile.close();
                }
            } catch (Exception ignored) {
            }
        }
        int commenderID = 0;
        String commenderName = "app_zz";
        if (!TextUtils.isEmpty(defaultInfo)) {
            // Example: "META-INF/jddchannel__7__abc" splits into ["META-INF/jddchannel", "7",
            // "abc"], giving id 7 and name "abc". A name with fewer than three parts keeps 0 and
            // "app_zz".
            String[] channels = defaultInfo.split("__");
            if (null != channels && channels.length >= 3) {
                try {
                    // A non-numeric id leaves commenderID at 0, while the name from the third part
                    // is still used.
                    commenderID = Integer.parseInt(channels[1].trim());
                } catch (Exception ignored) {
                }
                commenderName = channels[2].trim();
            }
        }
        AppData.getInstance().setCommenderID(commenderID);
        AppData.getInstance().setCommenderName(commenderName);
    }

    /**
     * 获取设备分辨率
     */
    public void initDeviceInfo() {
        WindowManager wm =
                (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Screen size and UUID are stored only when the window service is available. Otherwise
        // AppData keeps whatever values it already has.
        if (null != wm) {
            DisplayMetrics metric = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metric);
            AppData.getInstance().setScreenWidth(metric.widthPixels);
            AppData.getInstance().setScreenHeight(metric.heightPixels);

            /*UUID*/
            TelephonyUtil telephonyUtil = new TelephonyUtil(this);
            AppData.UUID = telephonyUtil.getIme();
            Logger.e("initDeviceInfo", "AppData.UUID = " + AppData.UUID);
        }
    }

    /**
     * 获取版本信息
     */
    public void initVersion() {
        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo =
                    packageManager.getPackageInfo(getPackageName(), 0);
            // If the package lookup fails, the catch below leaves both version fields at their
            // previous values.
            AppData.APPVERSION = packageInfo.versionName;
            AppData.APPVERSIONCODE = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    /**
     * 初始化友盟统计
     */
    public void initUmeng() {
        MobclickAgent.openActivityDurationTrack(false);
        // The analytics channel is the name parsed in initChannelInfo, or "app_zz" when the APK
        // has no usable marker.
        AnalyticsConfig.setChannel(AppData.getInstance().getCommenderName());
    }

    /**
     * 初始化小米推送
     */
    public void initXiaoMiPush() {
        //只在主进程中注册
        if (shouldInit()) {
            Logger.e("MiPushClient", "=========initXiaoMiPush=========");
            MiPushClient.registerPush(this, APP_ID, APP_KEY);
            // The device UUID is used as the push alias, so pushes can be addressed per device.
            MiPushClient.setAlias(this, AppData.UUID, AppData.UUID);
        }
    }

    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        // Returns true only when some running process has this process's pid and a name equal to
        // the package name. That identifies the main process, as opposed to the app's other
        // processes.
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

}
