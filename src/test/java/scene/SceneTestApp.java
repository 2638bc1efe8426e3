package scene;

import android.app.Application;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.constact.AppGlobalHost;
import com.calsalio.hisap.app.ApplianceApplication;

import java.lang.reflect.Field;

/**
 * Test application for the scene screens: the base framework (OkHttp, Fresco, cache) without the
 * SDKs that ApplianceApplication starts; its static cache helpers get this application.
 */
public class SceneTestApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        // initHttp asks the host root for the time: this machine until a test starts its server
        AppGlobalHost.setHost("http://127.0.0.1:1");
        AppDelegate.initHttp(this);
        try {
            Field instance = ApplianceApplication.class.getDeclaredField("instance");
            instance.setAccessible(true);
            // getCache/putCache only need a Context for ACache
            instance.set(null, allocate());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private ApplianceApplication allocate() throws Exception {
        ApplianceApplication app = new ApplianceApplication();
        java.lang.reflect.Method attach = android.content.ContextWrapper.class.getDeclaredMethod("attachBaseContext", android.content.Context.class);
        attach.setAccessible(true);
        attach.invoke(app, getBaseContext());
        return app;
    }
}
