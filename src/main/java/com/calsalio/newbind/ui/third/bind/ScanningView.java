/*
 * Radar scanning screen: initViews finds the RadarViewGroup and starts its animation, and
 * addDevice turns a DeviceProductBean into an Info entry placed on the radar. Taps on entries go
 * to the IRadarClickListener given at construction. The constructor attaches that listener to
 * radarView, so it relies on initViews having set the field.
 */
package com.calsalio.newbind.ui.third.bind;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calsalio.basic.utils.ToastUtil;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.third.bean.Info;
import com.calsalio.newbind.ui.third.callback.IRadarClickListener;
import com.calsalio.newbind.ui.third.view.RadarViewGroup;
import com.calsalio.newbind.ui.view.scan.ApBaseView;

public class ScanningView extends ApBaseView
{
    private RadarViewGroup radarView;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Adds one entry per run and reposts itself every 1000 ms while the radar accepts entries; the
     * first refused entry ends the chain.
     */
    private Runnable scanRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            Info info = new Info();
            info.setMac("ABCD");
            if(!radarView.addInfo(info))
                handler.removeCallbacks(scanRunnable);
            else
                handler.postDelayed(scanRunnable,1000);

            tickCount ++;
        }
    };

    private    int    tickCount;

    public ScanningView(Activity activity, IRadarClickListener<Info> onRadarItemClick)
    {
        super(activity);
        radarView.setiRadarClickListener(onRadarItemClick);
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.scanning_view;
    }

    @Override
    public void initViews(Context context)
    {
        radarView = (RadarViewGroup) rootView.findViewById(R.id.radar);

        radarView.startScanning();
    }

    public void addDevice(DeviceProductBean lastDevice){
        Info info = new Info();
        info.setName(lastDevice.getProductName());
        info.setMac(lastDevice.getDeviceMacAddr());
        // A refused entry shows the no-data toast instead of being placed on the radar.
        if(!radarView.addInfo(info)){
            ToastUtil.showLongToast(activity,activity.getResources().getString(R.string.bind_scannig_nodata));
        }

    }
    public void startScanning(){
    }
}
