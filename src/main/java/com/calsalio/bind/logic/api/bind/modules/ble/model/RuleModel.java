/*
 * Holds three integers (type, noMac, version) and a broadcastPattern string. Each has its own
 * getter and setter, and none of the values is checked or converted.
 */
package com.calsalio.bind.logic.api.bind.modules.ble.model;

public class RuleModel {


    private int type;
    private int noMac;
    private String broadcastPattern;
    private int version;


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNoMac() {
        return noMac;
    }

    public void setNoMac(int noMac) {
        this.noMac = noMac;
    }

    public String getBroadcastPattern() {
        return broadcastPattern;
    }

    public void setBroadcastPattern(String broadcastPattern) {
        this.broadcastPattern = broadcastPattern;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * The labels nomac and broadcastpattern are written in lower case, unlike the field names.
     * Unset integers print as 0 and an unset pattern prints as null.
     */
    @Override
    public String toString() {
        return "RuleModel{" +
                "version=" + version +
                ", type=" + type +
                ", nomac=" + noMac +
                ", broadcastpattern='" + broadcastPattern + '\'' +
                '}';
    }
}
