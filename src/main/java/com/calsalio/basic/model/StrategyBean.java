/*
 * Serializable holder for a single String setting named hetTest, with a getter and setter.
 */
package com.calsalio.basic.model;

import java.io.Serializable;

/**
 * 服务器为本机保存的网络策略
 */
public class StrategyBean implements Serializable {
    private String hetTest;

    public String getHetTest() {
        return hetTest;
    }

    public void setHetTest(String hetTest) {
        this.hetTest = hetTest;
    }
}
