/*
 * Finds the page directory for one product's H5 plug package and reports every step as a local
 * broadcast. A valid local cache is reported at once, and a newer server version is only
 * announced. Without a cache, the package is downloaded, unzipped and recorded in shared
 * preferences. install, send and the status codes are shared with H5NewPlugIntentService.
 */
package com.calsalio.h5.sdk.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.calsalio.basic.data.api.utils.Api;
import com.calsalio.basic.data.http.okhttp.listener.DownloadProgressListener;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.device.logic.utils.ZipUtil;
import com.calsalio.h5.sdk.bean.H5DevicePlugBean;
import com.calsalio.h5.sdk.bean.H5GetPlugBean;
import com.calsalio.h5.sdk.bean.H5PlugIntentBean;
import com.calsalio.h5.sdk.biz.H5BasePlugManager;
import com.calsalio.h5.sdk.mvp.model.H5VersionPlugModel;
import com.calsalio.h5.sdk.utils.H5FileCompareUtil;
import com.calsalio.h5.sdk.utils.H5FileUtils;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * 获取设备H5插件包：本地缓存有效时直接给出页面目录，并查询是否有新版本；
 * 没有缓存时查询版本、下载、解压到 h5/{productId}/，状态以本地广播发给 H5BasePlugManager
 */
public class H5PlugIntentService extends IntentService {

    public H5PlugIntentService() {
        super("H5PlugIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        H5PlugIntentBean intentBean = intent == null ? null : (H5PlugIntentBean) intent.getSerializableExtra("H5_PLUG_INTENT_BEAN");
        String action = H5BasePlugManager.getInstance().plugAction;
        DeviceBean device = intentBean == null ? null : intentBean.getDeviceBean();
        // A missing intent, bean or device all end in one failure broadcast before any work.
        if (device == null) {
            send(this, action, new H5GetPlugBean(1005).setError(-1, "device is null"));
            return;
        }
        String productId = String.valueOf(device.getProductId());
        send(this, action, new H5GetPlugBean(1000));

        boolean cached = H5FileCompareUtil.isProductCacheValid(this, productId);
        // An empty version is sent when there is no valid cache, so the server treats the request
        // as a first install.
        String curVersion = cached ? SharePreferencesUtil.getString(this, "H5_PRODUCTID_VERSION" + productId) : "";
        ApiResult<H5DevicePlugBean> result;
        try {
            // Blocks this worker thread until the first emission; a network error becomes a null
            // result instead of ending the service.
            result = new H5VersionPlugModel().getPlugVersion(productId, device.getDeviceId(), curVersion == null ? "" : curVersion)
                    .toBlocking().first();
        } catch (Exception e) {
            result = null;
        }
        // A non-zero code counts the same as a failed request: no plug.
        H5DevicePlugBean plug = result == null || result.getCode() != 0 ? null : result.getData();

        if (cached) {
            // 先用缓存页面，新版本由用户确认后下载
            send(this, action, new H5GetPlugBean(1003)
                    .setH5PlugPath(SharePreferencesUtil.getString(this, "H5_PRODUCTID_URL_DEV" + productId)));
            // Example: cached "1.0.2" and server "1.0.3" give a 1004 with the new bean. A failed
            // query or an equal version sends nothing extra, and the cached page stays in use.
            if (plug != null && !TextUtils.isEmpty(plug.getUrl()) && !TextUtils.equals(plug.getMainVersion(), curVersion)) {
                plug.setProductId(productId);
                send(this, action, new H5GetPlugBean(1004).setH5DevicePlugBean(plug));
            }
            // 1006 closes the cached flow whether or not a new version was found.
            send(this, action, new H5GetPlugBean(1006));
            return;
        }
        // Without a cache, a missing plug or URL is fatal. The error uses the server's code and
        // message when a result arrived, and -1 otherwise.
        if (plug == null || TextUtils.isEmpty(plug.getUrl())) {
            send(this, action, new H5GetPlugBean(1005).setError(result == null ? -1 : result.getCode(),
                    result == null ? "get h5 plug version failed" : result.getMsg()));
            return;
        }
        plug.setProductId(productId);
        // install sends its own 1005 on failure, so 1006 is sent only on success.
        if (install(this, plug, action, 1003)) {
            send(this, action, new H5GetPlugBean(1006));
        }
    }

    /**
     * 下载插件包并解压到 h5/{productId}/，记下页面目录、目录大小和版本；
     * 成功时以 doneStatus 广播页面目录，失败时广播1005
     */
    static boolean install(final Context context, H5DevicePlugBean plug, final String action, int doneStatus) {
        final String productId = plug.getProductId();
        String h5Folder = H5FileUtils.getH5Folder(context);
        // Single-slot arrays let the anonymous listener hand results back to this method's thread.
        final String[] zipPath = new String[1];
        final Throwable[] error = new Throwable[1];
        final CountDownLatch latch = new CountDownLatch(1);
        Api.getInstance().download(plug.getUrl(), h5Folder + "/download", productId + ".zip", new DownloadProgressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void update(long read, long totalBytes, boolean hasFinish) {
                // Unknown length (totalBytes <= 0) sends no progress. Example: 512 of 2048 bytes
                // gives 25. The product is computed in long, so large sizes do not overflow.
                if (totalBytes > 0) {
                    send(context, action, new H5GetPlugBean(1002).setProgess((int) (read * 100 / totalBytes)));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                error[0] = e;
                latch.countDown();
            }

            @Override
            public void onComplete(String path) {
                zipPath[0] = path;
                latch.countDown();
            }
        });
        // Waits for either onFailed or onComplete; an interrupt is recorded like a download error.
        try {
            latch.await();
        } catch (InterruptedException e) {
            error[0] = e;
        }
        // No zip path means failure, whatever the cause; the message falls back to "download
        // failed" when no exception was recorded.
        if (zipPath[0] == null) {
            send(context, action, new H5GetPlugBean(1005).setError(-1,
                    error[0] == null ? "download failed" : String.valueOf(error[0].getMessage())));
            return false;
        }
        File productDir = new File(h5Folder, productId);
        // The old product folder is removed first, so files from an earlier version cannot mix
        // into the new one.
        deleteDir(productDir);
        productDir.mkdirs();
        ZipUtil.Unzip(zipPath[0], productDir.getAbsolutePath());
        // The zip is deleted after unzipping; only the extracted tree stays on disk.
        new File(zipPath[0]).delete();
        File pageDir = new File(productDir, "page");
        // A package without a page directory is treated as broken: the product's cache entries are
        // cleared and nothing is stored.
        if (!pageDir.isDirectory()) {
            H5FileCompareUtil.clearProductCache(context, productId);
            send(context, action, new H5GetPlugBean(1005).setError(-1, "h5 plug has no page"));
            return false;
        }
        // Path, size and version are written only after a good unzip, under keys suffixed with the
        // productId.
        SharePreferencesUtil.putString(context, "H5_PRODUCTID_URL_DEV" + productId, pageDir.getAbsolutePath());
        SharePreferencesUtil.putLong(context, "H5_PRODUCTID_SIZE" + productId,
                H5FileUtils.getFolderSize(context, productDir.getAbsolutePath()));
        SharePreferencesUtil.putString(context, "H5_PRODUCTID_VERSION" + productId, plug.getMainVersion());
        send(context, action, new H5GetPlugBean(doneStatus).setH5PlugPath(pageDir.getAbsolutePath()));
        return true;
    }

    /**
     * Deletes depth-first, because a directory can only be removed once it is empty; for a plain
     * file, listFiles returns null and only the file itself is deleted.
     */
    private static void deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }

    /**
     * Every status travels as an H5GetPlugBean under one extra key, so a single receiver per
     * action can parse them all.
     */
    static void send(Context context, String action, H5GetPlugBean bean) {
        Intent intent = new Intent(action);
        intent.putExtra("H5_PLUG_SERVICE_MSG_STATUES_DATA", bean);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
