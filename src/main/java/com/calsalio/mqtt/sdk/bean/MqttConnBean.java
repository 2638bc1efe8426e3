/*
 * Holds the broker address and the account that HetMqttManager connects with; it arrives from the
 * cloud config request and is read once for each connection attempt.
 */
package com.calsalio.mqtt.sdk.bean;

import java.io.Serializable;

/**
 * The cloud's MQTT config: the broker to connect to and the account to connect with.
 */
public class MqttConnBean implements Serializable {

    private String host;
    private int port;
    /**
     * A null or empty id makes the manager generate a client id instead.
     */
    private String clientId;
    /**
     * A null or empty user name or password is left out of the connect options.
     */
    private String userName;
    private String password;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
