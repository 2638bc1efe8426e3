/*
 * Fetches device-binding data from ApiBind, caches it in ActiveAndroid tables, and hands results
 * to Action1 callbacks supplied by the caller. Hot products and the full type/brand/product tree
 * follow the same path. On Android 6.0 and above, storage permissions are requested first. A
 * network result then replaces the cached tables and is written on a background thread, and cached
 * rows stand in when the network yields null. Top-level subscriptions go into one list, so
 * unsubscribeAll can cancel them together.
 */
package com.calsalio.bind.logic.sdk;

import android.Manifest;
import android.os.Build;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.calsalio.basic.AppDelegate;
import com.calsalio.basic.constact.AppConstant;
import com.calsalio.basic.utils.permissions.RxPermissions;
import com.calsalio.bind.logic.api.ApiBind;
import com.calsalio.bind.logic.bean.ParamValueBean;
import com.calsalio.bind.logic.bean.UserInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceAllDataBean;
import com.calsalio.bind.logic.bean.device.DeviceBrandBean;
import com.calsalio.bind.logic.bean.device.DeviceHotProductBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.bean.device.DeviceTypeIdBean;
import com.calsalio.log.Logc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

public class DataApi {

    /**
     * Holds the outer subscriptions from the public methods. The network subscriptions started
     * inside permission callbacks are not added, so unsubscribeAll reaches only the outer ones.
     */
    private List<Subscription> subscriptions = new ArrayList<>();

    /**
     * Only a status exactly equal to 1 calls onSuccess, passing back the given mac. Null or any
     * other status calls neither callback. The subscription is also returned, so the caller can
     * cancel just this check.
     */
    public Subscription checkBindStatus(final int productId, final String mac, final Action1<String> onSuccess, Action1<Throwable> onError) {
        Subscription subscribe = ApiBind.getInstance().getMacBindState(productId, mac).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer status) {
                if(status != null && status == 1){
                    onSuccess.call(mac);
                }
            }
        }, onError);
        subscriptions.add(subscribe);
        return subscribe;
    }

    /**
     * Looks up the HTML5 base address, appends the fixed add-device path and the product query,
     * and passes the full URL to onUrl. A null bean or an empty value ends quietly without calling
     * either callback.
     */
    public void openAddDevicePage(final Action1<String> onUrl, Action1<Throwable> onError, final DeviceProductBean product){
        Subscription subscribe = ApiBind.getInstance().getHtml5ParamValue().subscribe(new Action1<ParamValueBean>() {
            @Override
            public void call(ParamValueBean bean) {
                if(bean != null && !TextUtils.isEmpty(bean.getValue())){

                    String url = bean.getValue()+"/manages/mobile/bindDevice/addDevice.html";
                    url = buildPageUrl(url, product);
                    onUrl.call(url);
                }

            }
        }, onError);
        subscriptions.add(subscribe);

    }

    /**
     * Builds the query from the product: bindType 2 and productId 105 give
     * "?bindType=2&productId=105". A null product yields an empty string, so the URL gets no
     * query. Values are appended as they are, without URL encoding.
     */
    private String buildQueryString(DeviceProductBean product){
        String qry = "";
        if(product != null){
            qry = new StringBuffer()
                    .append("?")
                    .append("bindType=")
                    .append(product.getBindType())
                    .append("&")
                    .append("productId=")
                    .append(product.getProductId())
                    .toString();
        }
        return qry;
    }

    private String buildPageUrl(String html5ApiUrl, DeviceProductBean product){
        String newhtml5ApiUrl = html5ApiUrl;

        if(html5ApiUrl.startsWith("https")){

            newhtml5ApiUrl = newhtml5ApiUrl+ buildQueryString(product);

        }else if(html5ApiUrl.startsWith("http")){

            newhtml5ApiUrl = newhtml5ApiUrl+ buildQueryString(product);
        }else{
            newhtml5ApiUrl = "http://"+newhtml5ApiUrl+ buildQueryString(product);
        }
         Logc.d("## WebHtmlUrl="+newhtml5ApiUrl);
        return newhtml5ApiUrl ;
    }

    /**
     * May call onSuccess twice: first with whatever the cache holds, then with the fresh network
     * list.
     */
    public void loadHotProducts(final Action1<List<DeviceHotProductBean>> onSuccess, final Action1<Throwable> onError) {


        // From Android 6.0 storage access is a runtime permission, so the cache and the network
        // are touched only after read and write are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0申请权限
            Subscription subscription = RxPermissions.getInstance(AppDelegate.getAppContext())
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            // A denial calls onError with a plain Exception and delivers no data,
                            // cached or fetched.
                            if (granted) {  // 读取权限成功
                                Logc.i("@@@@@@@@@@@@@读写:申请成功");
                                loadHotProductsFromDb(onSuccess);
                                // This inner subscription is not kept in the list. A null network
                                // list calls nothing here, so the cached list stays the last
                                // delivery.
                                ApiBind.getInstance().getHotProducts().subscribe(new Action1<List<DeviceHotProductBean>>() {
                                    @Override
                                    public void call(List<DeviceHotProductBean> list) {

                                        if (list != null) {
                                            try {
                                                // Clearing runs on this thread before
                                                // saveHotProducts starts its writer thread. The old
                                                // rows are therefore gone before the new ones are
                                                // inserted, and the table does not mix both lists.
                                                clearHotProducts();
                                                Logc.d("========已经从网络获取");
                                                saveHotProducts(list);
                                            }
                                            catch (Exception e){

                                            }
                                            finally {
                                                // Because of finally, onSuccess receives the network
                                                // list even when clearing or saving threw, since the
                                                // catch drops the exception. The cache may then
                                                // differ from what the caller was shown.
                                                onSuccess.call(list);
                                            }
                                        }
                                    }
                                }, onError);

                            } else {
                                Logc.i("@@@@@@@@@@@@@读写权限:申请失败");
                                onError.call(new Exception("write and read permission died"));
                            }
                        }
                    }, onError);
            subscriptions.add(subscription);

        } else {

            // Before 6.0 the same cache-then-network sequence runs without asking for permission.
            loadHotProductsFromDb(onSuccess);
            Subscription subscription = ApiBind.getInstance().getHotProducts().subscribe(new Action1<List<DeviceHotProductBean>>() {
                @Override
                public void call(List<DeviceHotProductBean> list) {

                    try {
                        if (list != null) {
                            clearHotProducts();
                            Logc.d("========已经从网络获取");
                            saveHotProducts(list);
                        } else {
                            Logc.d("========从数据库获取");
                            list = DeviceHotProductBean.getDeviceHotTypes();
                        }
                    }
                    catch (Exception e){

                    }
                    finally {
                        onSuccess.call(list);
                    }
                }
            }, onError);
            subscriptions.add(subscription);
        }

    }

    /**
     * Resolves the current user first, so the cached tree can be keyed by user id. A null bean or
     * a failed lookup both continue with a null user id instead of reporting an error.
     */
    public void loadAllData(final Action1<DeviceAllDataBean> onSuccess, final Action1<Throwable> onError) {
    	Subscription subscription = ApiBind.getInstance().getUserInfo().subscribe(new Action1<UserInfoBean>() {
            @Override
            public void call(UserInfoBean userInfoBean) {
                loadAllDataForUser(onSuccess, onError, userInfoBean != null ? userInfoBean.getUserId() : null);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (throwable != null) {
                    throwable.printStackTrace();
                }
                loadAllDataForUser(onSuccess, onError, null);
            }
        });
        subscriptions.add(subscription);
    }

    /**
     * Fetches the type/brand/product tree for userId, saves it, and passes it to onSuccess. When
     * the network returns null, the cached tree for that user is read instead.
     */
    private void loadAllDataForUser(final Action1<DeviceAllDataBean> onSuccess, final Action1<Throwable> onError, final String userId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //6.0申请权限
            Subscription subscription = RxPermissions.getInstance(AppDelegate.getAppContext())
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            if (granted) {  // 读取权限成功
                                Logc.d("@@@@@@@@@@@@@读写:申请成功");
                                ApiBind.getInstance().getAllData(userId).subscribe(new Action1<DeviceAllDataBean>() {
                                    @Override
                                    public void call(DeviceAllDataBean data) {
                                        try {
                                            if (data != null) {
                                                // Both branches stamp userId onto the fetched
                                                // bean before it is saved.
                                                data.setUserId(userId);
                                                // Wipes all four product tables for every user, not
                                                // only this userId, before the new tree is saved.
                                                clearProductTables();
                                                Logc.d("========从网络获取");
                                                saveAllData(data);
                                            } else {
                                                Logc.d("========从数据库获取");
                                                data = DeviceAllDataBean.getData(userId);
                                            }
                                        }
                                        catch (Exception e){

                                        }
                                        finally {
                                            // Because of finally, onSuccess is called even if
                                            // clearing or saving threw, since the catch drops the
                                            // exception.
                                            onSuccess.call(data);
                                        }
                                    }
                                }, onError);

                            } else {
                                Logc.d(Logc.HetLogRecordTag.DEVICE_BIND_ERROR,"@@@@@@@@@@@@@读写权限:申请失败");
                                onError.call(new Exception("write and read permission died"));
                            }
                        }
                    }, onError);
            subscriptions.add(subscription);

        }else{

            Subscription subscription = ApiBind.getInstance().getAllData(userId).subscribe(new Action1<DeviceAllDataBean>() {
                @Override
                public void call(DeviceAllDataBean data) {
                    // Same flow as the 6.0 branch, but with no try block around clearing and
                    // saving.
                    if (data != null) {
                        data.setUserId(userId);
                        clearProductTables();
                        Logc.d("========从网络获取");
                        saveAllData(data);
                    } else {
                        Logc.d("========从数据库获取");
                        data = DeviceAllDataBean.getData(userId);
                    }
                    onSuccess.call(data);
                }
            }, onError);
            subscriptions.add(subscription);
        }

    }

    /**
     * Deletes every row of the four product tables, with no filter on user or app id. Hot products
     * live in their own table and are left alone.
     */
    public void clearProductTables() {
        new Delete().from(DeviceProductBean.class).execute();
        new Delete().from(DeviceBrandBean.class).execute();
        new Delete().from(DeviceTypeIdBean.class).execute();
        new Delete().from(DeviceAllDataBean.class).execute();
    }

    private void saveAllData(Object all) {
        if (null == all || !(all instanceof DeviceAllDataBean)) {
            return;
        }

        final DeviceAllDataBean data = (DeviceAllDataBean) all;
        // The app id is stamped before the writer thread starts, so it is part of the saved data
        // row.
        data.setAppId(AppConstant.APPID);
        // The write runs on its own thread and saveAllData returns at once. The caller's onSuccess
        // can therefore run before the rows are committed, and a cache read at that moment may
        // find the tables empty.
        new Thread(new Runnable() {
            @Override
            public void run() {
                persistAllData(data);
            }
        }).start();
    }

    private static void persistAllData(DeviceAllDataBean data) {
        // The whole tree is written in one transaction, so a throw anywhere leaves nothing
        // committed. A null type list commits the data row alone.
        ActiveAndroid.beginTransaction();
        try {
            long Id = data.save();
            List<DeviceTypeIdBean> types = data.getDeviceTypeVos();
            if (null == types) {
                ActiveAndroid.setTransactionSuccessful();
                return;
            }
            for (int i = 0; i < types.size(); i++) {
                DeviceTypeIdBean typeIdBean = types.get(i);
                // Each child gets its parent set before save, so ActiveAndroid stores the link.
                // The parent is saved first so that it already has an id for the child to refer
                // to.
                typeIdBean.setDeviceAllDataBean(data);
                typeIdBean.save();
                List<DeviceProductBean> product = typeIdBean.getProduct();
                if (product != null) {
                    for (int j = 0; j < product.size(); j++) {
                        DeviceProductBean productBean = product.get(j);
                        productBean.setDeviceTypeIdBean(typeIdBean);
                        productBean.save();
                    }
                }

                List<DeviceBrandBean> brands = typeIdBean.getBrand();
                if (brands != null) {
                    for (int j = 0; j < brands.size(); j++) {
                        DeviceBrandBean deviceBrandBean = brands.get(j);
                        deviceBrandBean.setDeviceTypeIdBean(typeIdBean);
                        deviceBrandBean.save();
                        List<DeviceProductBean> productBeen = deviceBrandBean.getProduct();

                        if (productBeen != null) {
                            for (int k = 0; k < productBeen.size(); k++) {
                                DeviceProductBean productBean = productBeen.get(k);
                                // Products under a brand are linked to both the brand and its
                                // type. Products listed directly under a type get only the type
                                // link.
                                productBean.setDeviceBrandBean(deviceBrandBean);
                                productBean.setDeviceTypeIdBean(typeIdBean);
                                productBean.save();
                            }
                        }
                    }
                }

            }
            ActiveAndroid.setTransactionSuccessful();

        } finally {
            ActiveAndroid.endTransaction();
                Logc.d("========数据入库完毕");
        }
    }

    public void clearHotProducts() {
        new Delete().from(DeviceHotProductBean.class).execute();
    }

    /**
     * Accepts only a non-empty list whose first element is a DeviceHotProductBean; later elements
     * are not checked before the cast.
     */
    private void saveHotProducts(Object hot) {
        if (null == hot) {
            return;
        }

        final List<DeviceHotProductBean> products = (List<DeviceHotProductBean>) hot;
        if (products.size() == 0) {
            return;
        }

        if (!(products.get(0) instanceof DeviceHotProductBean)) {
            return;
        }


        new Thread(new Runnable() {
            @Override
            public void run() {

                // One transaction per batch, so the hot-product rows commit together or not at
                // all.
                ActiveAndroid.beginTransaction();
                try {
                    for (DeviceHotProductBean productBean : products) {
                        productBean.save();
                    }

                    ActiveAndroid.setTransactionSuccessful();

                } finally {
                    ActiveAndroid.endTransaction();
                    Logc.d("========数据入库完毕");
                }
            }
        }).start();

    }

    /**
     * Delivers the cached hot products whenever the query returns a list, even an empty one, and
     * reports whether it did. A null result skips the callback and returns false.
     */
    private boolean loadHotProductsFromDb(Action1<List<DeviceHotProductBean>> onSuccess) {
        Logc.d("========从数据库获取");
        List<DeviceHotProductBean> list = DeviceHotProductBean.getDeviceHotTypes();
        if (list == null) {
            return false;
        }
        onSuccess.call(list);
        return true;
    }

    /**
     * Each subscription is cancelled and then removed through the iterator, which avoids a
     * ConcurrentModificationException. This leaves the list empty for the next loads.
     */
    public void unsubscribeAll() {
        if (subscriptions == null || subscriptions.isEmpty()) {
            return;
        }
        Iterator<Subscription> iterator = subscriptions.iterator();
        while (iterator.hasNext()) {
            Subscription subscription = iterator.next();
            subscription.unsubscribe();
            iterator.remove();
        }
    }

}
