/*
 * Inflates the scanning layout into a radar and checks that it refuses targets until scanning
 * starts. It then fills the radar to its limit with one named device and plain infos, refuses one
 * more, and after a fixed-size measure and layout checks that every slot is shown and that one
 * target carries the device's label.
 */
package com.calsalio.newbind.ui.third.view;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.newbind.ui.R;
import com.calsalio.newbind.ui.third.bean.Info;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The radar of the new bind flow: once scanning it takes up to 16 devices, each labelled with the
 * last four characters of its AP name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RadarViewGroupTest {

    @Test
    public void radarHoldsSixteenDevicesLabelledByTheirApSuffix() {
        RadarViewGroup radar = (RadarViewGroup) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.scanning_view, null);
        // Before startScanning the radar rejects an info, so scanning has to start before anything
        // can be added.
        assertFalse(radar.addInfo(new Info()));
        radar.startScanning();

        DeviceProductBean device = new DeviceProductBean();
        device.setProductName("Air");
        device.setApSsid("HET_AP_9C3F");
        // The device takes the first slot, so the loop adds MAX_TARGET_COUNT minus one infos to
        // reach the limit; the extra info after it must be refused.
        assertTrue(radar.addDevice(device));
        for (int i = 1; i < RadarViewGroup.MAX_TARGET_COUNT; i++) {
            assertTrue(radar.addInfo(new Info()));
        }
        assertFalse(radar.addInfo(new Info()));

        // Measure and layout run before counting, so the check sees the children as the radar has
        // placed them at 300 by 300.
        radar.measure(0, 0);
        radar.layout(0, 0, 300, 300);
        int shown = 0;
        boolean labelled = false;
        for (int i = 0; i < radar.getChildCount(); i++) {
            if (radar.getChildAt(i) instanceof TargetView && radar.getChildAt(i).getVisibility() == View.VISIBLE) {
                shown++;
                TextView title = (TextView) radar.getChildAt(i).findViewById(R.id.title);
                // The expected label is the product name followed by the AP name's last four
                // characters in lower case: "Air" plus "9C3F" from "HET_AP_9C3F" gives "Air9c3f";
                // the |= keeps the flag true once any target matches.
                labelled |= "Air9c3f".equals(title.getText().toString());
            }
        }
        // Only visible TargetView children are counted, so the total must equal the limit exactly,
        // with none hidden.
        assertEquals(RadarViewGroup.MAX_TARGET_COUNT, shown);
        assertTrue(labelled);
    }
}
