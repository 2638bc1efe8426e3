/*
 * Process-wide singleton that hands state to DeviceDetailActivity. launch stores the callbacks in
 * fields and starts the activity with the DeviceBean as an intent extra. Callers can also register
 * extra rows in three column lists and toggle two feature flags. Any code holding the instance
 * reads these through the getters. clear empties the lists and drops detailCallback and
 * detailEvent, but leaves detailCb and both flags as they are.
 */
package com.calsalio.device.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calsalio.basic.model.ApiResult;
import com.calsalio.basic.model.DeviceBean;
import com.calsalio.device.sdk.bean.DetailColumn;
import com.calsalio.device.sdk.callback.IDetailCallback;
import com.calsalio.device.sdk.callback.IDetailUnBindEvent;
import com.calsalio.device.ui.DeviceDetailActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceDetailSdkManager {

    /**
     * volatile is needed for the double-checked locking in getInstance, so that another thread
     * never sees a partly constructed instance.
     */
    private static volatile DeviceDetailSdkManager instance = null;
    /**
     * 详情页中在绑定设备的回调
     */
    private IDetailCallback detailCallback;
    /**
     * Set only by the four-argument launch; the three-argument launch leaves whatever an earlier
     * call stored here.
     */
    private IDetailCallback detailCb;
    /**
     * 解绑
     */
    private IDetailUnBindEvent detailEvent;

    /**
     * 第一列事件添加
     */
    private List<DetailColumn> firstColumn = new ArrayList<>();

    /**
     * 第二列事件添加
     */
    private List<DetailColumn> secondColumn = new ArrayList<>();

    /**
     * 第三列事件添加
     */
    private List<DetailColumn> thirdColumn = new ArrayList<>();

    /**
     * 设备控制是否需要打开
     */
    private boolean isDeviceControlOpen = true;
    
    /**
     * 控制设备Rom升级功能是否需要打开
     */
    private boolean isDeviceRomUpdate = true;


    public static DeviceDetailSdkManager getInstance() {
        // The first check avoids taking the lock once the instance exists. The second check,
        // inside the lock, stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (DeviceDetailSdkManager.class) {
                if (instance == null) {
                    instance = new DeviceDetailSdkManager();
                }
            }
        }
        return instance;
    }

   
    /**
     * Defaults to true until setDeviceRomUpdate changes it.
     */
    public boolean isDeviceRomUpdate() {
		return isDeviceRomUpdate;
	}


	public void setDeviceRomUpdate(boolean isDeviceRomUpdate) {
		this.isDeviceRomUpdate = isDeviceRomUpdate;
	}


	public IDetailCallback getDetailCallback() {
        return detailCallback;
    }

    public IDetailUnBindEvent getDetailEvent() {
        return detailEvent;
    }

    public void setDetailEvent(IDetailUnBindEvent detailEvent) {
        this.detailEvent = detailEvent;
    }

    /**
     * The callback lives in a single field of the singleton, so each launch replaces the callback
     * given by the previous one.
     */
    public void launch(Context context, DeviceBean deviceBean, IDetailCallback<DeviceBean> detailCallback) {
        this.detailCallback = detailCallback;
        Intent intent = new Intent(context, DeviceDetailActivity.class);
        // The extra is stored under the key "DeviceBean", and the receiving screen has to read it
        // with that same key.
        intent.putExtra("DeviceBean", deviceBean);
        context.startActivity(intent);
    }

    public void launch(Context context, DeviceBean deviceBean, IDetailCallback<DeviceBean> detailCallback,IDetailCallback<ApiResult> detailCb) {
        this.detailCallback = detailCallback;
        this.detailCb = detailCb;
        Intent intent = new Intent(context, DeviceDetailActivity.class);
        intent.putExtra("DeviceBean", deviceBean);
        context.startActivity(intent);
    }
    /**
     * Returns the live list, not a copy, so changes made through it skip the name de-duplication
     * in addFirstColumn.
     */
    public List<DetailColumn> getFirstColumn() {
        return firstColumn;
    }

    public IDetailCallback getDetailCb() {
        return detailCb;
    }

    /**
     * Defaults to true until setDeviceControlOpen changes it.
     */
    public boolean isDeviceControlOpen() {
        return isDeviceControlOpen;
    }

    public void setDeviceControlOpen(boolean deviceControlOpen) {
        isDeviceControlOpen = deviceControlOpen;
    }

    /**
     * A null column is ignored. Otherwise, every entry whose name matches the new column's name,
     * ignoring case, is removed, and the new column is appended at the end. For example, with [A
     * "Wifi", B "Name"], adding C "wifi" gives [B, C]. Null or empty names never match, so such
     * entries pile up.
     */
    public void addFirstColumn(DetailColumn column) {

        if(column==null){
            return;
        }
        // Removal goes through the Iterator because removing from the list inside a loop over it
        // would throw ConcurrentModificationException.
        Iterator<DetailColumn> iteratorColumn = firstColumn.iterator();
        while (iteratorColumn.hasNext()) {
            DetailColumn value = iteratorColumn.next();
            if (value != null
                    && !TextUtils.isEmpty(column.getColumnName())
                    && !TextUtils.isEmpty(value.getColumnName())
                    && value.getColumnName().equalsIgnoreCase(column.getColumnName())) {
                iteratorColumn.remove();
            }
        }

        firstColumn.add(column);

    }

    public List<DetailColumn> getSecondColumn() {
        return secondColumn;
    }

    /**
     * Same replace-by-name-then-append rule as addFirstColumn, applied to the second list.
     */
    public void addSecondColumn(DetailColumn column) {

        if(column==null){
            return;
        }
        Iterator<DetailColumn> iteratorColumn = secondColumn.iterator();
        while (iteratorColumn.hasNext()) {
            DetailColumn value = iteratorColumn.next();
            if (value != null
                    && !TextUtils.isEmpty(column.getColumnName())
                    && !TextUtils.isEmpty(value.getColumnName())
                    && value.getColumnName().equalsIgnoreCase(column.getColumnName())) {
                iteratorColumn.remove();
            }
        }

        secondColumn.add(column);

    }

    public List<DetailColumn> getThirdColumn() {
        return thirdColumn;
    }

    /**
     * Same replace-by-name-then-append rule as addFirstColumn, applied to the third list.
     */
    public void addThirdColumn(DetailColumn column) {

        if(column==null){
            return;
        }
        Iterator<DetailColumn> iteratorColumn = thirdColumn.iterator();
        while (iteratorColumn.hasNext()) {
            DetailColumn value = iteratorColumn.next();
            if (value != null
                    && !TextUtils.isEmpty(column.getColumnName())
                    && !TextUtils.isEmpty(value.getColumnName())
                    && value.getColumnName().equalsIgnoreCase(column.getColumnName())) {
                iteratorColumn.remove();
            }
        }

        thirdColumn.add(column);
    }

    /**
     * Empties the three lists in place, so any list reference obtained earlier from a getter also
     * becomes empty.
     */
    public void clear() {
        firstColumn.clear();
        secondColumn.clear();
        thirdColumn.clear();
        detailCallback = null;
        detailEvent = null;
    }
}
