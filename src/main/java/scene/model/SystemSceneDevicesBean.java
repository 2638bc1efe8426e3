/*
 * Holds one device type that a system scene needs, with its type name and picture URL.
 */
package scene.model;

import java.io.Serializable;

/**
 * 系统情景所需的设备
 */
public class SystemSceneDevicesBean implements Serializable {

    private String deviceTypeName;
    private String pictureUrl;

    public String getDeviceTypeName() {
        return deviceTypeName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
