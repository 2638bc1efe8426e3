/*
 * Holds one protocol field: its JSON property name, byte offset and byte count. ProtocolManager
 * uses these to place the field in a body and to choose hex or numeric form.
 */
package com.calsalio.xml.protocol.coder.bean;

/**
 * 协议中的一个字段：JSON 属性名，在数据体中的字节位置和字节长度。
 * 更新标志里第 index 到 index+length-1 位对应这个字段。
 */
public class BaseDefinition {
    private String property;
    private int index;
    private int length;

    public BaseDefinition(String property, int index, int length) {
        this.property = property;
        this.index = index;
        this.length = length;
    }

    public String getProperty() {
        return property;
    }

    public int getIndex() {
        return index;
    }

    public int getLength() {
        return length;
    }
}
