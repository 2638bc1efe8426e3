/*
 * Holds the fields of one log entry as a plain mutable object: fourteen private fields, each with
 * a getter and a setter that store or return the value exactly as given, plus a toString that
 * prints them all. No setter checks or copies its input, so unset String fields stay null and tag
 * and time stay 0 until set.
 */
package com.calsalio.log;

public class HetLogBean {

    private String name;
    private String msg;
    /**
     * Stored as an int, unlike most fields, so it has no null state and toString prints it without
     * quotes.
     */
    private int tag;
    private String tp;
    private String exception;
    private String traceLog;
    private String imei;
    /**
     * A long that also defaults to 0 and is printed unquoted; nothing in this class sets or checks
     * its unit.
     */
    private long time;
    private String appversion;
    private String bundleId;
    private String device;
    private String system;
    private String appId;
    private String platform;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public String getTp() {
        return tp;
    }

    public void setTp(String tp) {
        this.tp = tp;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String getTraceLog() {
        return traceLog;
    }

    public void setTraceLog(String traceLog) {
        this.traceLog = traceLog;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public String toString() {
        // Concatenates the fields in declaration order: String fields are wrapped in single quotes
        // and a null one shows as 'null', while tag and time appear bare; for example, with only
        // name "a" and tag 3 set the result begins HetLogBean{name='a', msg='null', tag=3,
        // tp='null' and later includes time=0.
        return "HetLogBean{" +
                "name='" + name + '\'' +
                ", msg='" + msg + '\'' +
                ", tag=" + tag +
                ", tp='" + tp + '\'' +
                ", exception='" + exception + '\'' +
                ", traceLog='" + traceLog + '\'' +
                ", imei='" + imei + '\'' +
                ", time=" + time +
                ", appversion='" + appversion + '\'' +
                ", bundleId='" + bundleId + '\'' +
                ", device='" + device + '\'' +
                ", system='" + system + '\'' +
                ", appId='" + appId + '\'' +
                ", platform='" + platform + '\'' +
                '}';
    }
}
