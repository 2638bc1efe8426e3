/*
 * Mutable holder describing one row shown in a device detail list. It carries the row's label, its
 * displayed value, an arrow image resource, an optional custom view, the related device and a
 * click handler. Two public fields let code keep references to the row's arrow and value widgets.
 */
package com.calsalio.device.sdk.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsalio.basic.model.DeviceBean;

import java.io.Serializable;

public class DetailColumn implements Serializable {
    private int productId;
    private String columnName;
    private String columnValue;
    /**
     * Stays 0 until setColumnArrowResId is called.
     */
    private int columnArrowResId;
    private View view;
    private DeviceBean deviceBean;

    /**
     * These two are public and have no accessors, so code assigns them directly.
     */
    public ImageView mArrowImg;
    public TextView mValueTv;
    private View.OnClickListener columnOnClick;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    /**
     * This is the key DeviceDetailSdkManager compares, ignoring case, when deciding which existing
     * row a new one replaces.
     */
    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public String getColumnValue() {
        return columnValue;
    }

    public void setColumnValue(String columnValue) {
        this.columnValue = columnValue;
    }

    public int getColumnArrowResId() {
        return columnArrowResId;
    }

    public void setColumnArrowResId(int columnArrowResId) {
        this.columnArrowResId = columnArrowResId;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public DeviceBean getDeviceBean() {
        return deviceBean;
    }

    public void setDeviceBean(DeviceBean deviceBean) {
        this.deviceBean = deviceBean;
    }

    public View.OnClickListener getColumnOnClick() {
        return columnOnClick;
    }

    /**
     * Only stores the listener; nothing in this class attaches it to a view.
     */
    public void setColumnOnClick(View.OnClickListener columnOnClick) {
        this.columnOnClick = columnOnClick;
    }
}
