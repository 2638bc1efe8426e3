package com.calsalio.mqtt.sdk.bean;

import java.io.Serializable;

/**
 * One device message from the broker: code 100 config, 101 run, 102 error data, 110 online
 * status; jsonData is the data as JSON text, errMsg the message of other codes.
 */
public class MqttMsgData implements Serializable {

    private int code;
    private String jsonData;
    private String errMsg;

    public MqttMsgData(int code, String jsonData, String errMsg) {
        this.code = code;
        this.jsonData = jsonData;
        this.errMsg = errMsg;
    }

    public int getCode() {
        return code;
    }

    public String getJsonData() {
        return jsonData;
    }

    public String getErrMsg() {
        return errMsg;
    }

    @Override
    public String toString() {
        return "MqttMsgData{code=" + code + ", jsonData=" + jsonData + ", errMsg=" + errMsg + "}";
    }
}
