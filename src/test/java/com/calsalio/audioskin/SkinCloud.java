package com.calsalio.audioskin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.calsalio.audio.skin.AudioSkin;
import com.calsalio.audio.skin.AudioStatusListener;
import com.calsalio.audio.skin.AudioStatusProxy;
import com.calsalio.audioskin.activity.FaceSkinTestActivity;
import com.calsalio.audioskin.activity.SingleSkinTestActivity;
import com.calsalio.audioskin.common.Constants;
import com.calsalio.audioskin.fragment.WaterOilDayFragment;
import com.calsalio.audioskin.fragment.WaterOilMonthFragment;
import com.calsalio.audioskin.fragment.WaterOilWeekFragment;
import com.calsalio.basic.base.RxBus;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.http.HetHttp;
import com.calsalio.http.cache.converter.GsonDiskConverter;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;
import skindevice.SkinDevice;

/**
 * Test set-up shared by the skin tests: the cloud on this machine (MockWebServer, reached
 * through AppGlobalHost as the app configures HetHttp) and the skin device in the jack, watched
 * as the main screen does (insert sets Constants.debugEnabled and posts AUDIO_SKIN_INSERT).
 */
public class SkinCloud {

    public final Application app = RuntimeEnvironment.getApplication();
    public final MockWebServer server = new MockWebServer();
    private AudioStatusProxy status;
    private boolean inserted;

    public SkinCloud() throws Exception {
        server.start();
        AppGlobalHost.setHost(server.url("/").toString());
        HetHttp.init(app);
        HetHttp.getInstance()
                .setBaseUrl(AppGlobalHost.getHost())
                .setCertificates(new InputStream[]{})
                .setCacheDiskConverter(new GsonDiskConverter());
    }

    /** Connects the audio link and plugs the skin device in; returns once it answered. */
    public void plugInDevice() throws Exception {
        AudioSkin.connect();
        status = new AudioStatusProxy(app, new AudioStatusListener() {
            @Override
            public void onDataAvailable() {
                inserted = true;
                Constants.debugEnabled = true;
                RxBus.getInstance().post("AUDIO_SKIN_INSERT", "");
            }

            @Override
            public void onDisconnected() {
                Constants.debugEnabled = false;
                RxBus.getInstance().post("AUDIO_SKIN_EXTRACT", "");
            }

            @Override
            public void onStatusError() {
            }
        });
        status.start();
        SkinDevice.plugIn(app);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return inserted;
            }
        });
    }

    public void close() throws Exception {
        // screens of this test stop hearing the bus, so they do not act in the next test
        for (Class<?> screen : new Class<?>[]{SingleSkinTestActivity.class, FaceSkinTestActivity.class,
                WaterOilDayFragment.class, WaterOilWeekFragment.class, WaterOilMonthFragment.class}) {
            RxBus.getInstance().clear(screen);
        }
        if (status != null) {
            SkinDevice.pullOut(app);
            status.stop();
            AudioSkin.disconnect();
        }
        Constants.debugEnabled = false;
        server.shutdown();
    }

    public static DeviceBean device() {
        DeviceBean bean = new DeviceBean();
        bean.setDeviceId("skin-1");
        bean.setProductName("Skin tester");
        bean.setDeviceTypeId(31);
        bean.setDeviceSubtypeId(1);
        return bean;
    }

    public static String ok(String data) {
        return "{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}";
    }

    /** Runs the main looper (its clock moving with real time) until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }
}
