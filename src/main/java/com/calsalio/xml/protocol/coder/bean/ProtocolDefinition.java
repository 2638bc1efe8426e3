/*
 * Holds one command's protocol: its identifying numbers plus its fields, kept twice, as a list
 * ordered by byte index and as a map by property. ProtocolManager builds it in loadXml through
 * addDefinition and reads both views when converting.
 */
package com.calsalio.xml.protocol.coder.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 一条命令的协议：所属产品、数据版本、设备大类/小类、命令字、类型（config、run ...）和按字节位置排好的字段
 */
public class ProtocolDefinition {
    private int productId;
    private int dataVersion;
    private int deviceType;
    private int deviceSubType;
    private int command;
    private String type;
    private List<BaseDefinition> definitions = new ArrayList<BaseDefinition>();
    private HashMap<String, BaseDefinition> definitionMap = new HashMap<String, BaseDefinition>();

    public ProtocolDefinition(int productId, int dataVersion, int deviceType, int deviceSubType,
                              int command, String type) {
        this.productId = productId;
        this.dataVersion = dataVersion;
        this.deviceType = deviceType;
        this.deviceSubType = deviceSubType;
        this.command = command;
        this.type = type;
    }

    public void addDefinition(BaseDefinition definition) {
        int i = definitions.size();
        // Insertion keeps the list sorted by index, with a new field placed after any of equal
        // index; e.g. indexes 0, 2 plus 1 give 0, 1, 2.
        while (i > 0 && definitions.get(i - 1).getIndex() > definition.getIndex()) {
            i--;
        }
        definitions.add(i, definition);
        // A repeated property replaces the map entry, while the list keeps both.
        definitionMap.put(definition.getProperty(), definition);
    }

    public int getProductId() {
        return productId;
    }

    public int getDataVersion() {
        return dataVersion;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getDeviceSubType() {
        return deviceSubType;
    }

    public int getCommand() {
        return command;
    }

    public String getType() {
        return type;
    }

    public List<BaseDefinition> getDefinitions() {
        return definitions;
    }

    public HashMap<String, BaseDefinition> getDefinitionMap() {
        return definitionMap;
    }

    /** 数据体的字节数：最后一个字段的结束位置 */
    public int getBodyLength() {
        int length = 0;
        for (BaseDefinition bd : definitions) {
            // Uses the largest end instead of list order, e.g. fields at (0,1) and (4,2) give 6;
            // no fields give 0.
            length = Math.max(length, bd.getIndex() + bd.getLength());
        }
        return length;
    }
}
