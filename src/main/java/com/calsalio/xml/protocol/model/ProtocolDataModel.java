/*
 * Deserialised from the server reply in saveProtocol. That method then replaces list with only the
 * beans that loaded, or with one bean built from the cache.
 */
package com.calsalio.xml.protocol.model;

import java.util.List;

/**
 * getProtocolListByProductId 的返回：产品、协议日期（本地缓存的版本）和协议列表。
 * 协议没有更新时列表为空，使用本地缓存。
 */
public class ProtocolDataModel {
    private int productId;
    private String protocolDate;
    private List<ProtocolBean> list;

    public int getProductId() {
        return productId;
    }

    public String getProtocolDate() {
        return protocolDate;
    }

    public List<ProtocolBean> getList() {
        return list;
    }

    public void setList(List<ProtocolBean> list) {
        this.list = list;
    }
}
