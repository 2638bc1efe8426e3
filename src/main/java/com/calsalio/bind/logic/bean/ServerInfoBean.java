/*
 * Describes the server a device should connect to. Address, port and sid are fixed at
 * construction; userKey and the LAN server IP are set afterwards and stay null until then. sid has
 * no getter here.
 */
package com.calsalio.bind.logic.bean;

import java.io.Serializable;

/**
 * 设备要连接的服务器：地址、端口、设备的userKey；局域网服务器另有其本地IP
 */
public class ServerInfoBean implements Serializable {

    private String serverIp;
    private int serverPort;
    private int sid;
    private String userKey;
    private String localServerIp;

    public ServerInfoBean(String serverIp, int serverPort, int sid) {
        this.serverIp = serverIp;
        this.serverPort = serverPort;
        this.sid = sid;
    }

    public String getServerIp() {
        return serverIp;
    }

    public int getServerPort() {
        return serverPort;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getLocalServerIp() {
        return localServerIp;
    }

    public void setLocalServerIp(String localServerIp) {
        this.localServerIp = localServerIp;
    }
}
