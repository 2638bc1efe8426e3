/*
 * Discovers a gateway by polling the local server. startConfig starts a thread that requests
 * router info once a second while running is true. Each successful reply copies the router's type,
 * subtype, product id and MAC onto the shared deviceProduct, then reports it through
 * discoverCallback. stopConfig ends the loop. setDeviceProduct and setDiscoverCallback must be
 * called before startConfig, because the poll and its error paths use both.
 */
package com.calsalio.bind.logic.api.bind.modules.gateway;

import com.google.gson.reflect.TypeToken;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.data.api.utils.CustomHttpApi;
import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.utils.GsonUtil;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.bind.bean.ModuleType;
import com.calsalio.bind.logic.api.bind.callback.IDeviceDiscover;
import com.calsalio.bind.logic.api.bind.callback.OnBindCallBack;
import com.calsalio.bind.logic.bean.RouterBean;
import com.calsalio.bind.logic.bean.ServerInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.log.Logc;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.functions.Action1;

public class VirtualGateWayModuleImpl implements VirtualGateWayFactory<DeviceProductBean>{
   /**
    * A single object updated in place by every successful poll and reported again each time.
    */
   private DeviceProductBean deviceProduct;
    private IDeviceDiscover<DeviceProductBean> discoverCallback;
    private Thread configThread;
    /**
     * Loop guard for the polling thread; startConfig sets it back to true so the module can be
     * restarted.
     */
    private boolean running=true;

    /**
     * Captured once in startConfig and reused by every request, so a later change to the server
     * info is not seen until the next start.
     */
    private ServerInfoBean serverInfo;

    public void setDiscoverCallback(IDeviceDiscover<DeviceProductBean> discoverCallback) {
        this.discoverCallback = discoverCallback;
    }

    public void setDeviceProduct(DeviceProductBean deviceProduct) {
        this.deviceProduct = deviceProduct;
    }

    /**
     * Polling starts only when both the server info and its local IP are present; otherwise the
     * discovery callback gets a "server null" error.
     */
    @Override
    public void startConfig() throws Exception {
        running=true;

        serverInfo=HeTBindApi.getInstance().getBindApi().getServerInfo();
        if(serverInfo!=null && serverInfo.getLocalServerIp()!=null){
            // poll the local server once a second until stopped
            configThread=new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A poll fires once per second. While running stays true, onDevicesFound
                        // can fire again on every successful reply.
                        while (running)
                        {
                            requestRouterInfo();
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt during the sleep lands here and ends the thread.
                        e.printStackTrace();
                    }
                }
            });
            configThread.setName("VirtualGateWayModuleImpl");
            configThread.start();
        }
        else
        {
            discoverCallback.onError(new Exception("server null"));
        }
    }

    @Override
    public void stopConfig() {
        // The flag is cleared before the interrupt, so a thread woken mid-sleep exits at once
        // instead of up to a second later.
        running=false;
        if(configThread!=null)
          configThread.interrupt();
    }

    @Override
    public int getModuleId() {
        return GateWayManager.MODULE_ID;
    }

    @Override
    public void bindDevice(DeviceProductBean product, OnBindCallBack bindCallBack) {
        // The product is tagged as a gateway before it reaches the bind callback.
        product.setModuleType(ModuleType.GATEWAY);
        bindCallBack.onBind(product);
    }

    /**
     * Each call issues one GET. A null result, a non-zero code, or missing data is reported as an
     * error, using the server's message where there is one. Reading the body can throw
     * IOException, which is only printed.
     */
    private void requestRouterInfo()
    {
        Map<String,String> params=new HashMap<String,String>();
        params.put("flag","0");

        CustomHttpApi.doGet("http://"+serverInfo.getLocalServerIp()+":8888","/"+ AppDelegate.getHttpVersion()+"/gateway/huawei/hdl",params).subscribe(new Action1<ResponseBody>() {
            @Override
            public void call(ResponseBody responseBody) {
                String json = null;
                try {
                    json = responseBody.string();

                    ApiResult<RouterBean> apiResult = GsonUtil.getInstance().toObject(json, new TypeToken<ApiResult<RouterBean>>(){}.getType());
                    if (apiResult == null) {
                        discoverCallback.onError(new Exception("result return null"));
                    }
                    else if (apiResult.getCode() == 0 && apiResult.getData()!=null)
                    {
                        // The router fields are copied onto the same deviceProduct on every
                        // success, so listeners that keep the earlier array see the newest values.
                        RouterBean router=apiResult.getData();
                        deviceProduct.setDeviceTypeId(router.getDeviceTypeId());
                        deviceProduct.setDeviceSubtypeId(router.getDeviceSubtypeId());
                        deviceProduct.setProductId(router.getProductId());
                        deviceProduct.setDeviceMacAddr(router.getDeviceMacAddr());
                        discoverCallback.onDevicesFound(new DeviceProductBean[]{deviceProduct});
                    }
                    else
                    {
                        discoverCallback.onError(new Exception(apiResult.getMsg()));
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        },new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logc.d(throwable.toString());

                // Transport errors are logged and also forwarded to the discovery callback.
                discoverCallback.onError(throwable);
            }
        });
    }
}
