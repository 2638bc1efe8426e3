package com.calsalio.bind.logic.bean.device;

public class DeviceAllDataBean {
}
