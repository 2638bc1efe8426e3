package com.calsalio.bind.logic.sdk.qr.bean;

public class HeTQrResultBean {
}
