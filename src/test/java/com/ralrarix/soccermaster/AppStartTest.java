package com.ralrarix.soccermaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ralrarix.soccermaster.bean.BannerBean;
import com.ralrarix.soccermaster.bean.UpdateBean;
import com.ralrarix.soccermaster.common.HttpConfig;
import com.ralrarix.soccermaster.utils.BannersUtil;
import com.ralrarix.soccermaster.utils.Upgrader;
import com.ralrarix.soccermaster.utils.network.VolleyUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void server() {
        Waiter.server();
    }

    @Test
    public void applicationStartsWhole() {
        AppContext app = AppContext.getInstance();
        assertNotNull(app);
        assertNotNull(VolleyUtil.getInstance().getRequestQueue());
        assertTrue(ImageLoader.getInstance().isInited());
        assertEquals("1.0", AppData.APPVERSION);
        assertEquals(1, AppData.APPVERSIONCODE);
        assertEquals(0, AppData.getInstance().getCommenderID());
        assertEquals("app_zz", AppData.getInstance().getCommenderName());
        assertEquals("http://127.0.0.1:27431/action/NewMobileHandler.ashx", HttpConfig.HTTP_MAIN_SERVER_URL);
        assertTrue(HttpConfig.LIVESCORE_DETAIL.startsWith("http://127.0.0.1:27431/"));
    }

    @Test
    public void imageDiscCacheKeepsAtMostAHundredImages() throws Exception {
        // as in a new process: the loader keeps the set-up of the JVM's first start
        ImageLoader.getInstance().destroy();
        AppContext.getInstance().initImageLoader(AppContext.getInstance());
        DiskCache cache = ImageLoader.getInstance().getDiskCache();
        for (int i = 0; i <= 100; i++) {
            cache.save(HttpConfig.HTTP_MAIN_SERVER_URL.replace("action/NewMobileHandler.ashx", "upload/" + i + ".jpg"),
                    new ByteArrayInputStream(new byte[] {(byte) i}), null);
        }
        Waiter.until("at most 100 images",
                () -> cache.getDirectory().listFiles(f -> f.isFile() && !f.getName().startsWith("journal")).length <= 100);
    }

    @Test
    public void serverAnswersUpdateCheckAndBanners() {
        final AtomicReference<UpdateBean> update = new AtomicReference<>();
        new Upgrader(AppContext.getInstance()).checkUpdate(new Upgrader.UpgraderListener() {
            @Override
            public void onCheckVersion(UpdateBean updateBean) {
                update.set(updateBean);
            }
        });
        BannersUtil.getSingleInstance().load(AppContext.getInstance());
        Waiter.until("update check", () -> update.get() != null);
        assertEquals(1, update.get().getData().getVercode());
        assertEquals("soccermaster.apk", update.get().getData().getApkname());
        Waiter.until("banners", () -> !BannersUtil.getSingleInstance().read().getTitle().isEmpty());
        BannerBean.Banner banner = BannersUtil.getSingleInstance().read();
        assertEquals("欧冠焦点战 今晚直播", banner.getTitle());
        assertEquals(1, banner.getSort());
        assertTrue(banner.getImageurl().startsWith("http://127.0.0.1:27431/"));
    }
}
