/*
 * Static checks that tell whether a DeviceBean is one particular product. Each method compares the
 * bean's device type id and subtype id with fixed numbers, and some also compare its product id. A
 * method returns true only when every compared value matches. The class holds no state, so callers
 * can branch on particular devices. UrlManager uses isType14Subtype3Product63 to choose which
 * control page to start.
 */
package com.calsalio.hisap.manager;

import com.calsalio.basic.model.DeviceBean;

/**
 * <p>描述：产品类型管理</p>
 * 此类主要是管理一些特殊的产品，在此类中对特殊的产品做出识别方法，提供给类使用<br>
 * 1.提供识别当前产品的方法<br>
 * <p>
 */

public class ProductManager {

    /**
     * Returns true only for type id 1 together with subtype id 5; type 1 with any other subtype
     * gives false. There is no null check, so a null deviceBean throws NullPointerException in
     * this and every other method.
     */
    public static boolean isType1Subtype5(DeviceBean deviceBean) {
        // The && short-circuits, so the subtype getter is read only after the type id has already
        // matched.
        if (deviceBean.getDeviceTypeId() == 1
                && deviceBean.getDeviceSubtypeId() == 5) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Type 7 is shared with isType7Subtype10 and with three checks that add a product id; this
     * method matches only the subtype 5 pairing.
     */
    public static boolean isType7Subtype5(DeviceBean deviceBean) {
        if (deviceBean.getDeviceTypeId() == 7
                && deviceBean.getDeviceSubtypeId() == 5) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Plain two-field check with the same shape as the methods above.
     */
    public static boolean isType17Subtype2(DeviceBean deviceBean) {
        if (deviceBean.getDeviceTypeId() == 17
                && deviceBean.getDeviceSubtypeId() == 2) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isType65Subtype1(DeviceBean deviceBean) {
        if (deviceBean.getDeviceTypeId() == 65
                && deviceBean.getDeviceSubtypeId() == 1) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isType7Subtype10(DeviceBean deviceBean) {
        if (deviceBean.getDeviceTypeId() == 7
                && deviceBean.getDeviceSubtypeId() == 10) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds a third condition on the product id. A bean with type 7, subtype 12 and product id 1953
     * returns false here and true from isType7Subtype12Product1953.
     */
    public static boolean isType7Subtype12Product1745(DeviceBean deviceBean) {
        // Writing the constant on the left of == does not change the result; the comparison
        // matches the other methods.
        if (7 == deviceBean.getDeviceTypeId()
                && 12 == deviceBean.getDeviceSubtypeId()
                && 1745 == deviceBean.getProductId()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Type 25 is paired with subtype 24 here and with subtype 25 in isType25Subtype25, so no
     * single bean can satisfy both methods.
     */
    public static boolean isType25Subtype24(DeviceBean deviceBean) {
        if (deviceBean.getDeviceTypeId() == 25
                && deviceBean.getDeviceSubtypeId() == 24) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isType19Subtype1(DeviceBean deviceBean) {
        if (deviceBean.getDeviceTypeId() == 19
                && deviceBean.getDeviceSubtypeId() == 1) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean isType15Subtype1(DeviceBean deviceBean) {
        if (deviceBean.getDeviceTypeId() == 15
                && deviceBean.getDeviceSubtypeId() == 1) {
            return true;
        } else {
            return false;
        }
    }
    public static boolean isType75Subtype1(DeviceBean deviceBean) {
        if (deviceBean.getDeviceTypeId() == 75
                && deviceBean.getDeviceSubtypeId() == 1) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isType14Subtype4(DeviceBean deviceBean) {
        if (deviceBean.getDeviceTypeId() == 14
                && deviceBean.getDeviceSubtypeId() == 4) {
            return true;
        } else {
            return false;
        }
    }
    public static boolean isType25Subtype25(DeviceBean deviceBean) {
        if (deviceBean.getDeviceTypeId() == 25
                && deviceBean.getDeviceSubtypeId() == 25) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Three-field check: type 68 and subtype 1 alone are not enough, the product id must also be
     * 1916.
     */
    public static boolean isType68Subtype1Product1916(DeviceBean deviceBean) {
        if (68==deviceBean.getDeviceTypeId() && 1 == deviceBean.getDeviceSubtypeId() && 1916 == deviceBean.getProductId()) {
            return true;
        } else {
            return false;
        }
    }
    public static boolean isType7Subtype12Product1953(DeviceBean deviceBean) {
        if (7==deviceBean.getDeviceTypeId() && 12 == deviceBean.getDeviceSubtypeId() && 1953 == deviceBean.getProductId()) {
            return true;
        } else {
            return false;
        }
    }
    public static boolean isType2Subtype4(DeviceBean deviceBean) {
        if (2==deviceBean.getDeviceTypeId() && 4 == deviceBean.getDeviceSubtypeId()) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * For type 7, the product-specific checks differ in subtype and product id: 12/1745, 12/1953
     * and 14/2117.
     */
    public static boolean isType7Subtype14Product2117(DeviceBean deviceBean) {
        if (7==deviceBean.getDeviceTypeId() && 14 == deviceBean.getDeviceSubtypeId() && 2117==deviceBean.getProductId()) {
            return true;
        } else {
            return false;
        }
    }
    public static boolean isType70Subtype3Product2132(DeviceBean deviceBean) {
        if (70==deviceBean.getDeviceTypeId() && 3 == deviceBean.getDeviceSubtypeId() && 2132==deviceBean.getProductId()) {
            return true;
        } else {
            return false;
        }
    }
    public static boolean isType11Subtype1Product1755(DeviceBean deviceBean) {
        if (11==deviceBean.getDeviceTypeId() && 1 == deviceBean.getDeviceSubtypeId() && 1755==deviceBean.getProductId()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called by UrlManager.openDevicePage when the package has no libVersion. A match there starts
     * the common Wi-Fi control activity instead of loading the URL in the web view.
     */
    public static boolean isType14Subtype3Product63(DeviceBean deviceBean) {
        if (14==deviceBean.getDeviceTypeId() && 3 == deviceBean.getDeviceSubtypeId() && 63==deviceBean.getProductId()) {
            return true;
        } else {
            return false;
        }
    }
}
