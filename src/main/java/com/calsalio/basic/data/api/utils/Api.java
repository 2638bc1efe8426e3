/*
 * Makes the library's own requests: token refresh, IMEI and strategy calls, device data upload and
 * file download. Each call gets a fresh ApiService from RetrofitManager tagged with this class
 * name and builds its path from the http version. Form requests sign their parameters through
 * HetParamsMerge. The observable calls run on io and deliver on the main thread, refreshTokenSync
 * hands back an unexecuted Call, and download runs on an io worker.
 */
package com.calsalio.basic.data.api.utils;

import android.content.Context;

import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.AppNetDelegate;
import com.calsalio.basic.base.helper.RxSchedulers;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.data.api.token.HetParamsMerge;
import com.calsalio.basic.data.api.token.TokenManager;
import com.calsalio.basic.data.api.token.model.AuthModel;
import com.calsalio.basic.data.http.okhttp.listener.DownloadProgressListener;
import com.calsalio.basic.data.http.okhttp.util.OkHttpTag;
import com.calsalio.basic.data.http.retrofit2.RetrofitManager;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.StrategyBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * basic自身的请求：刷新token、上报IMEI、取策略、上传设备数据、下载文件
 */
public class Api {
    private static volatile Api instance;

    private Api() {
    }

    public static Api getInstance() {
        if (instance == null) {
            synchronized (Api.class) {
                if (instance == null) {
                    instance = new Api();
                }
            }
        }
        return instance;
    }

    private ApiService service() {
        return RetrofitManager.getRetrofit(new OkHttpTag(getClass().getName())).create(ApiService.class);
    }

    private static String path(String end) {
        // For version v1 and end "/app/strategy/get", this gives "/v1/app/strategy/get".
        return "/" + AppNetDelegate.getHttpVersion() + end;
    }

    /**
     * 用refreshToken换新的授权，同步执行
     */
    public Call<ApiResult<AuthModel>> refreshTokenSync() {
        // Only the Call is built here; the caller executes it, off the main thread since execute
        // blocks. No accessToken is sent, and with no saved login refreshToken goes as an empty
        // value.
        String path = path("/account/token/refresh");
        AuthModel auth = TokenManager.getInstance().getAuthModel();
        HetParamsMerge params = new HetParamsMerge()
                .add("refreshToken", auth == null ? "" : auth.getRefreshToken())
                .setPath(path).isHttps(true).sign(true).timeStamp(true);
        return service().refreshToken(path, params.getParams());
    }

    public Observable<ApiResult<StrategyBean>> addImei(String imei) {
        // Signs the imei with a timestamp but sends no accessToken, like getStrategy.
        String path = path("/app/strategy/addImei");
        return service().strategy(path, new HetParamsMerge().add("imei", imei)
                .setPath(path).isHttps(true).sign(true).timeStamp(true).getParams())
                .compose(RxSchedulers.<ApiResult<StrategyBean>>io_main());
    }

    public Observable<ApiResult<StrategyBean>> getStrategy(String imei) {
        String path = path("/app/strategy/get");
        return service().strategy(path, new HetParamsMerge().add("imei", imei)
                .setPath(path).isHttps(true).sign(true).timeStamp(true).getParams())
                .compose(RxSchedulers.<ApiResult<StrategyBean>>io_main());
    }

    /**
     * 以表单上传设备数据，文件字段为file
     */
    public Observable<ApiResult<String>> uploadDeviceFiles(String path, String deviceId, byte[] data) {
        List<MultipartBody.Part> parts = new ArrayList<>();
        // These parts are not signed: appId, token and timestamp are added by hand, and path is
        // used exactly as given, without the http version prefix.
        parts.add(MultipartBody.Part.createFormData("appId", AppConstant.APPID));
        AuthModel auth = TokenManager.getInstance().getAuthModel();
        parts.add(MultipartBody.Part.createFormData("accessToken", auth == null ? "" : auth.getAccessToken()));
        parts.add(MultipartBody.Part.createFormData("timestamp", "" + TokenManager.getInstance().getTimestamp()));
        parts.add(MultipartBody.Part.createFormData("deviceId", deviceId));
        // The file part is named file and uses deviceId as its file name.
        parts.add(MultipartBody.Part.createFormData("file", deviceId,
                RequestBody.create(MediaType.get("application/octet-stream"), data)));
        return service().upload(path, parts).compose(RxSchedulers.<ApiResult<String>>io_main());
    }

    /**
     * 在io线程下载url到savePath/fileName(相对路径放在应用文件目录下)，回调也在该线程
     */
    public void download(final String url, final String savePath, final String fileName, final DownloadProgressListener listener) {
        final rx.Scheduler.Worker worker = Schedulers.io().createWorker();
        worker.schedule(new rx.functions.Action0() {
            @Override
            public void call() {
                // All listener calls happen on this io thread, so a listener that touches views
                // must switch threads itself.
                listener.onStart();
                try {
                    Response<ResponseBody> response = service().download(url).execute();
                    if (!response.isSuccessful() || response.body() == null) {
                        // A non-2xx status or a missing body goes to onFailed through the catch
                        // below, with the status code in the message.
                        throw new java.io.IOException("download failed: " + response.code());
                    }
                    File dir = new File(savePath);
                    Context context = AppDelegate.getAppContext();
                    // A relative savePath is put under the app files directory; with no app
                    // context it stays relative to the process working directory.
                    if (!dir.isAbsolute() && context != null) {
                        dir = new File(context.getFilesDir(), savePath);
                    }
                    dir.mkdirs();
                    File file = new File(dir, fileName);
                    ResponseBody body = response.body();
                    // contentLength is -1 when the server sends no length, so total may be -1 in
                    // every update.
                    long total = body.contentLength();
                    long read = 0;
                    byte[] buffer = new byte[8192];
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            read += n;
                            // update is called after each chunk of up to 8192 bytes with done
                            // false, then once more with done true after the streams close.
                            listener.update(read, total, false);
                        }
                    }
                    listener.update(read, total, true);
                    listener.onComplete(file.getAbsolutePath());
                } catch (Exception e) {
                    listener.onFailed(e);
                } finally {
                    // The worker is released whether the download succeeded or failed.
                    worker.unsubscribe();
                }
            }
        });
    }
}
