/*
 * Holds one protocol file from the server reply. When saveProtocol falls back to the cache, it is
 * instead a synthesized entry with a null id whose content joins every cached file with commas;
 * productVersion is the fallback data version.
 */
package com.calsalio.xml.protocol.model;

/**
 * 服务器下发的一份协议：协议 id、产品协议版本（即数据版本）和 base64 编码的 XML 协议文件
 */
public class ProtocolBean {
    private String protocolId;
    private int productVersion;
    private String content;

    public ProtocolBean() {
    }

    public ProtocolBean(String protocolId, int productVersion, String content) {
        this.protocolId = protocolId;
        this.productVersion = productVersion;
        this.content = content;
    }

    public String getProtocolId() {
        return protocolId;
    }

    public int getProductVersion() {
        return productVersion;
    }

    public String getContent() {
        return content;
    }
}
