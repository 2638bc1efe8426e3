/*
 * Keeps the host Application in a static field and writes message-center display settings into
 * shared preferences through SharePreferencesUtil. setApplication has to run before either save
 * method, because both get their Context from getContext. A value is written only when it is not
 * blank, so a blank argument leaves the value stored earlier under that key.
 */
package com.calsalio.message.sdk;

import android.app.Application;
import android.content.Context;

import com.calsalio.basic.utils.SharePreferencesUtil;
import com.calsalio.basic.utils.StringUtils;

public class MessageDelegate {

    /**
     * Null until setApplication is called, and shared by every static method here.
     */
    private static Application application =  null;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Context getContext() {
        // Returns null while no application is set, and otherwise the application-wide context,
        // which outlives any single activity.
        return application == null ? application : application.getApplicationContext();
    }

    public static void saveOperationText(String operationText) {
        if(!StringUtils.isBlank(operationText)) {
            SharePreferencesUtil.putString(getContext(), "sys_msg_operation_text", operationText);
        }
    }

    public static void saveTitleConfig(String sysIcon, String sysName, String freindIcon,
                                       String friendName, String devicedIcon, String devicedName,
                                       String postsIcon, String postsName) {
        // Each of the eight arguments is checked and stored on its own, so a caller can update
        // only the system icon and pass blanks for the rest.
        if(!StringUtils.isBlank(sysIcon)) {
            SharePreferencesUtil.putString(getContext(), "sys_msg_title_icon", sysIcon);
        }
        if(!StringUtils.isBlank(sysName)) {
            SharePreferencesUtil.putString(getContext(), "sys_msg_title_name", sysName);
        }
        if(!StringUtils.isBlank(freindIcon)) {
            SharePreferencesUtil.putString(getContext(), "friend_msg_title_icon", freindIcon);
        }
        if(!StringUtils.isBlank(friendName)) {
            SharePreferencesUtil.putString(getContext(), "friend_msg_title_name", friendName);
        }
        if(!StringUtils.isBlank(devicedIcon)) {
            SharePreferencesUtil.putString(getContext(), "deviced_msg_title_icon", devicedIcon);
        }
        if(!StringUtils.isBlank(devicedName)) {
            SharePreferencesUtil.putString(getContext(), "deviced_msg_title_name", devicedName);
        }
        if(!StringUtils.isBlank(postsIcon)) {
            SharePreferencesUtil.putString(getContext(), "posts_msg_title_icon", postsIcon);
        }
        if(!StringUtils.isBlank(postsName)) {
            SharePreferencesUtil.putString(getContext(), "posts_msg_title_name", postsName);
        }
    }

}
