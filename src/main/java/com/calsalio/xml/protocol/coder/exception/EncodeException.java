/*
 * Checked, message-only exception that ProtocolManager throws when a conversion fails.
 */
package com.calsalio.xml.protocol.coder.exception;

/**
 * 协议序列化异常：JSON 与字节按协议互转失败
 */
public class EncodeException extends Exception {

    public EncodeException(String message) {
        super(message);
    }
}
