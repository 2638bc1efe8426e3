/*
 * Posts cloud binds through ApiBind against DeviceCloud, which answers /device/bind with a fixed
 * device id and user key. The test then reads the recorded POST body. A product with an id sends
 * product id, MAC and bind code. A product id of 0 sends bind type, brand, type, subtype and
 * protocol instead of a product id. The bind helper runs each call to completion, checks the
 * parsed reply, and returns the form body for the field checks.
 */
package com.calsalio.bind.logic.api;


import com.calsalio.bind.logic.bean.BindSucessBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.device.DeviceCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.RecordedRequest;

import static com.calsalio.device.DeviceCloud.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The cloud bind's two forms: a product bind (product id, device id, MAC) and the first-level bind
 * of a product id 0 (bind type, brand, type, subtype, protocol); both post to the bind path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiBindRulesTest {
    private DeviceCloud cloud;
    /**
     * Written by the bind subscription and read by await, so a copy-on-write list keeps the two
     * sides consistent.
     */
    private final List<BindSucessBean> results = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        cloud = DeviceCloud.start();
        // Every bind in this class gets this reply, which the helper checks for dev5 and k5.
        cloud.answer("/device/bind", "{\"deviceId\":\"dev5\",\"userKey\":\"k5\"}");
    }

    @After
    public void tearDown() throws Exception {
        cloud.stop();
    }

    /**
     * Clears earlier results, subscribes, waits for the first result, checks the parsed ids, and
     * returns the last bind request's body as text.
     */
    private String bind(DeviceProductBean product) throws Exception {
        results.clear();
        ApiBind.getInstance().bindDevice(product).subscribe(results::add, Throwable::printStackTrace);
        await(() -> !results.isEmpty());
        assertEquals("dev5", results.get(0).getDeviceId());
        assertEquals("k5", results.get(0).getUserKey());
        RecordedRequest request = cloud.last("/device/bind");
        assertEquals("POST", request.getMethod());
        return request.getBody().readUtf8();
    }

    @Test
    public void productBindAndFirstLevelBindSendTheirFields() throws Exception {
        DeviceProductBean product = new DeviceProductBean();
        product.setProductId(1024);
        product.setDeviceMacAddr("A1B2C3D4E5F6");
        product.setBindCode("c1");
        String body = bind(product);
        assertTrue(body, body.contains("productId=1024") && body.contains("mac=A1B2C3D4E5F6")
                && body.contains("bindCode=c1"));
        // A product bind leaves the device type out of the form.
        assertFalse(body, body.contains("deviceTypeId="));

        // No product id is set here, so it stays 0 and the first-level form is chosen.
        DeviceProductBean firstLevel = new DeviceProductBean();
        firstLevel.setMergeComm(1);
        firstLevel.setBindType(2);
        firstLevel.setBrandId(7);
        firstLevel.setDeviceTypeId(12);
        firstLevel.setDeviceSubtypeId(3);
        firstLevel.setProtocolVersion(11);
        firstLevel.setDeviceMacAddr("B1");
        body = bind(firstLevel);
        assertTrue(body, body.contains("bindType=2") && body.contains("deviceBrandId=7")
                && body.contains("deviceTypeId=12") && body.contains("deviceSubtypeId=3")
                && body.contains("protocol=11") && body.contains("mac=B1"));
        // The first-level form carries no productId field at all.
        assertFalse(body, body.contains("productId="));
    }
}
