/*
 * Searches the local network over UDP for local-server devices and lets the user pick one before
 * manual binding starts. initView registers this activity as a UdpDataManager observer and posts
 * searchTask, which broadcasts a scan packet and then reposts itself. receive passes each response
 * packet to handleDeviceFound, which drops repeated or non-matching devices, builds a list entry,
 * and records the server address parsed from the packet body. Tapping an entry asks ApiBind for a
 * router, applies that entry's server info to the bind API and starts manual bind, while the
 * top-bar jump action clears the server info and starts manual bind directly. onDestroy stops the
 * broadcast loop and unregisters the observer.
 */
package com.calsalio.newbind.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.api.ApiBind;
import com.calsalio.bind.logic.bean.RouterBean;
import com.calsalio.bind.logic.bean.SSidInfoBean;
import com.calsalio.bind.logic.bean.ServerInfoBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.log.Logc;
import com.calsalio.newbind.ui.HetNewBindSdkManager;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.adpter.DeviceScanAdpter;
import com.calsalio.newbind.ui.base.NewBindBaseActivity;
import com.calsalio.recyclerview.XRecyclerView;
import com.calsalio.recyclerview.recycler.BaseRecyclerViewAdapter;
import com.calsalio.udp.core.UdpDataManager;
import com.calsalio.udp.core.Utils.IpUtils;
import com.calsalio.udp.core.observer.IObserver;
import com.calsalio.udp.wifi.model.PacketModel;
import com.calsalio.udp.wifi.model.UdpDeviceDataBean;
import com.calsalio.udp.wifi.packet.PacketUtils;
import com.calsalio.udp.wifi.packet.factory.vopen.GenerateOpenPacket;
import com.calsalio.udp.wifi.utils.ByteUtils;

import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.functions.Action1;

public class BindScanLocalServerActivity extends NewBindBaseActivity implements IObserver {
    /**
     * Bundle key for the product bean; BindMacImeiActivity uses the same key when it opens the
     * scan page.
     */
    public static final String EXTRA_DEVICE_PRODUCT             = "DeviceProductBean";
    /**
     * Command sent in each scan broadcast. CMD_RESPONSE is the only command that receive acts on.
     */
    public static final short  CMD_SCAN             = (short) 0x9400;
    public static final short  CMD_RESPONSE         = (short) 0x9200;
    private XRecyclerView    recyclerView;
    private View             progressHead       = null;
    private TextView         scanningText;
    private List<DeviceProductBean> deviceList = new ArrayList<>();
    private DeviceScanAdpter adapter;
    private SSidInfoBean     ssidInfo           = null;
    protected DeviceProductBean productBean    = null;
    /**
     * MACs already seen in responses. A MAC is recorded before its device type is checked, so a
     * device of another type is skipped for the life of the page, and a matching device is listed
     * only once.
     */
    private Set<String>       foundMacs      = new HashSet<>();
    /**
     * Holds the server info from the most recently parsed response, whichever device that response
     * came from.
     */
    ServerInfoBean localServerInfo;
    /**
     * Keyed by object identity, so a lookup succeeds only with the very bean instance stored in
     * deviceList. Beans whose packet body was too short have no entry.
     */
    private Map<DeviceProductBean, ServerInfoBean> serverInfos = new IdentityHashMap<>();

    @Override
    public int getLayoutId() {
        return R.layout.bind_scanning;
    }

    @Override
    public void initView() {
        super.initView();
        setTopBarTitle(getResources().getString(R.string.bind_server_sanning));
        // Clearing the server info first means manual bind then runs with no local server chosen.
        setRightText(getResources().getString(R.string.bind_jump), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HeTBindApi.getInstance().getBindApi().setServerInfo(null);
                onManualMode();
            }
        });
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ssidInfo = (SSidInfoBean) bundle.getSerializable("SSidInfoBean");
            productBean = (DeviceProductBean) bundle.getSerializable(EXTRA_DEVICE_PRODUCT);
        }
        initRecycler();
        try {
            // Registered before searchTask is posted, so this activity is already an observer when
            // the first scan goes out. A registration failure is only printed.
            UdpDataManager.getInstance().registerObserver(this,this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.post(searchTask);

    }


    private void initRecycler() {
        recyclerView = (XRecyclerView) findViewById(R.id.scan_recyclerview);
        progressHead = findViewById(R.id.progressHead);
        if (progressHead != null) {
            scanningText = (TextView) progressHead.findViewById(R.id.bind_scanning);
        }
        recyclerView.setPullRefreshEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DeviceScanAdpter(this, R.layout.scanning_item);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Object item, int position) {
                adapter.notifyDataSetChanged();
                if (item != null && item instanceof DeviceProductBean) {
                    // The bean from deviceList is the same instance used as the key in
                    // serverInfos, so the identity lookup below can find it.
                    DeviceProductBean deviceProductBean = deviceList.get(position);
                    ApiBind.getInstance().getRouter(deviceProductBean.getDeviceMacAddr(),String.valueOf(deviceProductBean.getProductId())).subscribe(new Action1<RouterBean>() {
                        @Override
                        public void call(RouterBean routerBean) {
                           handleRouter(routerBean);
                        }

                        public void handleRouter(RouterBean router){
                            // When the tapped bean has no stored server info, the bind API's
                            // current server info is left unchanged before manual bind starts.
                            ServerInfoBean chosenServerInfo = serverInfos.get(deviceProductBean);
                            if (chosenServerInfo != null) {
                                HeTBindApi.getInstance().getBindApi().setServerInfo(chosenServerInfo);
                            }
                            onManualMode();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            handleError(throwable);
                        }

                        public void handleError(Throwable error){
                            // The error message is shown as a tip and the user stays on the list.
                            if (error != null){
                                error.printStackTrace();
                                tips(error.getMessage());
                            }
                        }

                    });
                }
            }
        });
    }

    /**
     * Calls prepareManualBind and then startManualBind on the SDK manager. If prepare throws,
     * start is never reached, and every reflection exception is only printed.
     */
    public void onManualMode() {
        try {
            HetNewBindSdkManager.getInstance().prepareManualBind();
            HetNewBindSdkManager.getInstance().startManualBind();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Created during activity construction, so posted tasks run on the activity's thread.
     * handleMessage adds nothing; the handler is used only for posting searchTask.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    // broadcasts a scan packet every 2 seconds until stopped
    private Runnable searchTask = new Runnable() {
        @Override
        public void run() {
            // Each broadcast gets a fresh sequence id before the packet is built and encoded.
            GenerateOpenPacket generateOpenPacket = new GenerateOpenPacket();
            String seqId = ByteUtils.createSeqId();
            generateOpenPacket.setSeqId(seqId);
            PacketModel packetModel = generateOpenPacket.createPacket(CMD_SCAN);
            PacketUtils.encode(packetModel);
            try {
                UdpDataManager.getInstance().send(packetModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reposting keeps the loop alive even when send throws. Only stopSearch, by removing
            // the callbacks, ends it.
            handler.postDelayed(searchTask, 2000);
        }
    };

    /**
     * Called from onDestroy. Without it the task would keep reposting itself and the observer
     * would stay registered after the page is gone.
     */
    private void stopSearch(){
        handler.removeCallbacks(searchTask);
        try {
            UdpDataManager.getInstance().unregisterObserver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both visibility helpers change progressHead only when its visibility differs from the target
     * state.
     */
    private void hideProgress() {
        if (progressHead.getVisibility() != View.GONE)
            progressHead.setVisibility(View.GONE);
    }

    private void showProgress() {
        if (progressHead.getVisibility() == View.GONE)
            progressHead.setVisibility(View.VISIBLE);
    }

    @Override
    public void receive(PacketModel packetModel) {
        if(packetModel==null)
            return;
        switch (packetModel.getCommand()) {
            case CMD_RESPONSE:
                // 打开设备应答
                handleDeviceFound(packetModel);
                break;
            default:
                break;
        }
    }
    /**
     * Empty MACs are ignored. Only devices whose type equals
     * HetNewBindSdkManager.localServerDeviceType are listed, and the entry's product code and MAC
     * both come from the device info. The product id comes from parseServerInfo, and the whole
     * list is handed to the adapter again after each addition.
     */
    private void handleDeviceFound(PacketModel packetModel) {
        String mac = packetModel.getMacAddr();

        if(TextUtils.isEmpty(mac) || foundMacs.contains(mac))
            return;
        foundMacs.add(mac);

        UdpDeviceDataBean device = packetModel.getDeviceInfo();
        if (device == null || device.getDeviceType() != HetNewBindSdkManager.localServerDeviceType) {
            return;
        }
        DeviceProductBean deviceProductBean = new DeviceProductBean();
        parseServerInfo(deviceProductBean, packetModel);
        deviceProductBean.setProductName(getResources().getString(R.string.bind_local_search_nofound_dev));
        deviceProductBean.setProductCode(device.getDeviceMac());
        deviceProductBean.setDeviceMacAddr(device.getDeviceMac());
        deviceProductBean.setDeviceTypeId(device.getDeviceType());
        deviceProductBean.setDeviceSubtypeId(device.getDeviceSubType());
        deviceProductBean.setProductIcon("http://download.easyicon.net/png/1122499/64/");
        deviceList.add(deviceProductBean);
        adapter.setListAll(deviceList);
    }

    // body layout: 4-byte IP, 2-byte port, 4-byte product id
    private void parseServerInfo(DeviceProductBean deviceProductBean, PacketModel packetModel) {
        // A body shorter than 10 bytes leaves the bean without a product id or server info.
        // ByteBuffer reads big-endian, so port bytes 1F 90 give 8080 and id bytes 00 00 00 07 give
        // product id 7. The packet's own source address is stored separately as the local server
        // IP, beside the IP read from the body.
        if(packetModel == null)
            return;
        byte[] body = packetModel.getBody();
        if (body == null || body.length < 4 + 2 + 4) {
            return;
        }
        ByteBuffer byteBuffer = ByteBuffer.wrap(body);
        byte[] ipBytes = new byte[4];
        byteBuffer.get(ipBytes);
        String ip = IpUtils.bytesToIp(ipBytes);
        short prot = byteBuffer.getShort();
        int sid = byteBuffer.getInt();
        deviceProductBean.setProductId(sid);
        localServerInfo = new ServerInfoBean(ip, prot, sid);
        localServerInfo.setLocalServerIp(packetModel.getIp());
        serverInfos.put(deviceProductBean, localServerInfo);
        Logc.d("===uu 本地服务器IP：" + ip + ":" + prot);
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the broadcast loop and unregisters the observer when the page is destroyed.
        stopSearch();
    }
}
