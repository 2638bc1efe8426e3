/*
 * Checks, under Robolectric, how the bind API turns the cloud's device-type tree into the product
 * list for a module and stores that tree per user in the ActiveAndroid database. The cloud is a
 * DeviceCloud that returns fixed JSON for each path. setUp starts the cloud and a fresh database,
 * and tearDown releases the bind API, the database and the cloud in reverse order. The test
 * queries twice, and the second request is checked to carry the data version from the first
 * answer.
 */
package com.calsalio.bind.logic.sdk;

import android.Manifest;

import com.activeandroid.ActiveAndroid;
import com.calsalio.basic.AppDelegate;
import com.calsalio.bind.logic.HeTBindApi;
import com.calsalio.bind.logic.bean.device.DeviceAllDataBean;
import com.calsalio.bind.logic.bean.device.DeviceProductBean;
import com.calsalio.bind.logic.bean.device.DeviceTypeIdBean;
import com.calsalio.device.DeviceCloud;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.calsalio.device.DeviceCloud.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The product tree from the cloud (type → products, type → brand → products): the products of a
 * module are gathered from both lists, the tree is kept per user in the database with each
 * product under the list it came in, and its data version goes with the next request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProductTreeRulesTest {
    /**
     * Started fresh for each test and stopped in tearDown; answer() sets the JSON returned for a
     * path, and last() gives the latest request made to a path.
     */
    private DeviceCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = DeviceCloud.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The database is disposed first so one left over from an earlier test in the same process
        // is not reused; registerModels then runs before initActiveAndroid, the same order every
        // setUp here keeps.
        ActiveAndroid.dispose();
        HeTBindApi.getInstance().registerModels();
        AppDelegate.initActiveAndroid();
    }

    @After
    public void tearDown() throws Exception {
        // Releases the bind API before the database is disposed and stops the cloud last, the
        // reverse of setUp.
        HeTBindApi.getInstance().release();
        ActiveAndroid.dispose();
        cloud.stop();
    }

    /**
     * Maps products to their ids in list order, so assertions can compare the list's toString
     * form, such as "[1, 2]".
     */
    private static List<Integer> ids(List<DeviceProductBean> products) {
        List<Integer> ids = new ArrayList<>();
        for (DeviceProductBean p : products) {
            ids.add(p.getProductId());
        }
        return ids;
    }

    @Test
    public void productsOfAModuleComeFromTypesAndBrandsAndTheTreeIsStored() throws Exception {
        // One device type, 12, with product 1 directly under it and brand B holding products 2 and
        // 3; products 1 and 2 have module 10, product 3 has module 4, and the data version is 5.
        cloud.answer("/user/get", "{\"userId\":\"u1\"}")
                .answer("/device/getDeviceType", "{\"dataVersion\":5,\"deviceTypeVos\":[{\"deviceTypeId\":12,"
                        + "\"product\":[{\"productId\":1,\"moduleId\":10}],\"brand\":[{\"brandName\":\"B\","
                        + "\"product\":[{\"productId\":2,\"moduleId\":10},{\"productId\":3,\"moduleId\":4}]}]}]}");
        // Results can arrive on another thread, so the list is copy-on-write and is polled with
        // await.
        final List<List<DeviceProductBean>> found = new CopyOnWriteArrayList<>();
        HeTBindApi.getInstance().getBindApi().queryProductsByModule(10, found::add, Throwable::printStackTrace);
        await(() -> !found.isEmpty());
        // Module 10 matches product 1 from the type's own list and product 2 from brand B, in that
        // order; product 3, with module 4, is left out.
        assertEquals("[1, 2]", ids(found.get(0)).toString());

        // The tree can be stored after the callback has fired, so the test waits until user u1's
        // stored tree has one type with one brand before reading it.
        await(() -> DeviceAllDataBean.getData("u1") != null
                && DeviceAllDataBean.getData("u1").getDeviceTypeVos().size() == 1
                && DeviceAllDataBean.getData("u1").getDeviceTypeVos().get(0).getBrand().size() == 1);
        DeviceTypeIdBean type = DeviceAllDataBean.getData("u1").getDeviceTypeVos().get(0);
        assertEquals(12, type.getDeviceTypeId());
        // Each product stays under the list it came in: 1 under the type, and 2 and 3 under brand
        // B.
        assertEquals("[1]", ids(type.getProduct()).toString());
        assertEquals("B", type.getBrand().get(0).getBrandName());
        assertEquals("[2, 3]", ids(type.getBrand().get(0).getProduct()).toString());

        // Cleared so the await below waits for the second query's own answer.
        found.clear();
        HeTBindApi.getInstance().getBindApi().queryProductsByModule(4, found::add, Throwable::printStackTrace);
        await(() -> !found.isEmpty());
        // Module 4 yields only product 3, which sits in the brand list.
        assertEquals("[3]", ids(found.get(0)).toString());
        // The latest device-type request must carry dataVersion=5 from the first answer; the path
        // is also the assertion message, so a failure shows it.
        String query = cloud.last("/device/getDeviceType").getPath();
        assertTrue(query, query.contains("dataVersion=5"));
    }
}
