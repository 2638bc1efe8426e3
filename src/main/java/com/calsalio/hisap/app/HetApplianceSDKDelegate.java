/*
 * Lazily created singleton whose getInstance also adds the search-history and voice-robot model
 * classes to AppDelegate. This is the same set ApplianceApplication adds in initSdks. The
 * addModelClass call repeats on every getInstance call, not only the first, because it sits
 * outside the creation check.
 */
package com.calsalio.hisap.app;

import com.calsalio.basic.AppDelegate;
import com.calsalio.hisap.model.SearchHistoryBean;
import com.calsalio.hisap.model.VoiceRobotBean;
import com.calsalio.hisap.model.VoiceRobotContentBean;
import com.calsalio.hisap.model.VoiceRobotDeviceInfoBean;
import com.calsalio.hisap.model.VoiceRobotNewsBean;

public class HetApplianceSDKDelegate {
    private static HetApplianceSDKDelegate instance;

    private HetApplianceSDKDelegate() {
    }

    public static HetApplianceSDKDelegate getInstance() {
        if (instance == null) {
            synchronized (HetApplianceSDKDelegate.class) {
                if (instance == null) {
                    instance = new HetApplianceSDKDelegate();
                }
            }
        }
        registerModelClasses();
        return instance;
    }

    public static void init() {

    }

    private static void registerModelClasses() {
        AppDelegate.addModelClass(SearchHistoryBean.class, VoiceRobotBean.class, VoiceRobotContentBean.class, VoiceRobotDeviceInfoBean.class, VoiceRobotNewsBean.class);
    }

}
