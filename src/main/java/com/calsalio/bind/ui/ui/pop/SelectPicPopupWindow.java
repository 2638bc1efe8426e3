/*
 * Popup activity listing products. show() packs the list and a show-brand flag into the launching
 * Intent, and initView reads them back into a DevicePopupAdapter on a vertical RecyclerView.
 * Tapping a product routes it to a bind page chosen by openBindPage and then closes the popup.
 * Tapping the outside area only closes it. No state is kept beyond what the Intent carries.
 */
package com.calsalio.bind.ui.ui.pop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.ui.HetBindUiSdkManager;
import com.calsalio.bind.ui.R;
import com.calsalio.bind.ui.adpter.DevicePopupAdapter;
import com.calsalio.bind.ui.base.BaseBindActivity;
import com.calsalio.bind.ui.ui.DeviceInputWiFiActivity;
import com.calsalio.newbind.ui.activity.BindMacImeiActivity;
import com.calsalio.newbind.ui.third.ui.BindGuideActivity;
import com.calsalio.newbind.ui.util.BindConst;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 从底部弹出的产品列表（一个设备类型或品牌下的产品）；点击产品进入它的绑定页面
 */
public class SelectPicPopupWindow extends BaseBindActivity {
    private static final String EXTRA_PRODUCTS = "ProductList";
    private static final String EXTRA_SHOW_BRAND = "ShowBrand";

    public static void show(Activity activity, List<DeviceProductBean> products, boolean showBrand) {
        Intent intent = new Intent(activity, SelectPicPopupWindow.class);
        // Copied into an ArrayList because putExtra needs a Serializable and List is only an
        // interface; a null products list throws here.
        intent.putExtra(EXTRA_PRODUCTS, new ArrayList<>(products));
        intent.putExtra(EXTRA_SHOW_BRAND, showBrand);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bind_ui_select_pic_popup;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void initView() {
        super.initView();
        // The extra holds whatever show() put; an Intent built without it yields null, which is
        // handed to setListAll as is.
        List<DeviceProductBean> products = (List<DeviceProductBean>) getIntent().getSerializableExtra(EXTRA_PRODUCTS);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.bind_ui_pop_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DevicePopupAdapter adapter = new DevicePopupAdapter(this, R.layout.bind_device_pop_item);
        // Defaults to showing brands when the extra is absent.
        adapter.setShowBrand(getIntent().getBooleanExtra(EXTRA_SHOW_BRAND, true));
        adapter.setListAll(products);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object object, int position) {
                // The listener receives an untyped Object, so only product rows act on a click.
                if (object instanceof DeviceProductBean) {
                    openBindPage((DeviceProductBean) object);
                    // Runs even when the host listener consumed the product in openBindPage, so
                    // the popup closes in both cases.
                    closeActivity();
                }
            }
        });
        // 点列表外的空白处关闭
        findViewById(R.id.bind_ui_pop_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity();
            }
        });
    }

    /**
     * 与设备类型页的产品点击相同：先交给宿主的产品监听，MAC/IMEI 产品进 BindMacImeiActivity，
     * 新配网模式进引导页，其它进输入WiFi页
     */
    private void openBindPage(DeviceProductBean productBean) {
        // A host listener that returns true from accept takes over the click entirely, and no bind
        // page is started from here.
        if (HetBindUiSdkManager.getInstance().getDeviceItemListener() != null
                && HetBindUiSdkManager.getInstance().getDeviceItemListener().accept(productBean)) {
            return;
        }
        Bundle bundle = new Bundle();
        // The product travels as a Serializable extra under the literal key DeviceProductBean,
        // whichever page is chosen.
        bundle.putSerializable("DeviceProductBean", productBean);
        Intent intent = new Intent();
        // Order of checks matters: a product whose bindType BindConst supports goes to
        // BindMacImeiActivity even in new-bind-list mode.
        if (BindConst.isSupported(productBean.getBindType())) {
            intent.setClass(this, BindMacImeiActivity.class);
        } else if (HetBindUiSdkManager.getInstance().getCurrentMode() == HetBindUiSdkManager.MODE_NEW_BIND_LIST) {
            intent.setClass(this, BindGuideActivity.class);
        } else {
            intent.setClass(this, DeviceInputWiFiActivity.class);
        }
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
