// Stand-in for the Baidu location SDK's LocationClient (not served by any registry). It reads the
// platform's last known position (GPS, else network, else passive) and hands it to the listeners on
// the main thread, again every scanSpan ms (at least 1 s) while started. No address look-up: the
// address fields stay null.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = lastKnown();
            if (location != null) {
                for (BDLocationListener l : new ArrayList<>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
            if (started) {
                // A scanSpan below 1000, the default 0 included, still repeats every second here,
                // whereas the Baidu SDK locates just once for such a span.
                handler.postDelayed(this, Math.max(1000, option.scanSpan));
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(poll);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(poll);
    }

    public boolean isStarted() {
        return started;
    }

    private BDLocation lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        for (String provider : providers) {
            Location fix;
            try {
                fix = manager.getLastKnownLocation(provider);
            } catch (SecurityException | IllegalArgumentException e) {
                fix = null;
            }
            if (fix != null) {
                BDLocation location = new BDLocation();
                location.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(fix.getTime())));
                // Coordinates pass on as the platform gives them (WGS84), whatever coorType the
                // option asks for, whereas the Baidu SDK converts them, gcj02 by default.
                location.setLatitude(fix.getLatitude());
                location.setLongitude(fix.getLongitude());
                location.setSpeed(fix.getSpeed() * 3.6f);
                location.setRadius(fix.getAccuracy());
                location.setAltitude(fix.getAltitude());
                return location;
            }
        }
        return null;
    }
}
