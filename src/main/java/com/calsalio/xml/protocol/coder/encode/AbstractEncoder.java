/*
 * Base for encoders; each instance captures the shared ProtocolManager when constructed, for use
 * by subclasses' encode.
 */
package com.calsalio.xml.protocol.coder.encode;

import com.calsalio.xml.protocol.ProtocolManager;

/**
 * 按已加载的协议编码，protocolManager 提供协议定义
 */
public abstract class AbstractEncoder {

    protected ProtocolManager protocolManager = ProtocolManager.getInstance();

    public abstract byte[] encode(Object object);
}
