/*
 * Serializable recipe category pairing an int id with a display name; the no-argument constructor
 * leaves the id at 0 and the name null, and neither can change afterwards.
 */
package com.calsalio.hisap.model.menu;

import java.io.Serializable;

/**
 * 菜谱分类
 */
public class MenuTypeBean implements Serializable {
    private int typeId;
    private String typeName;

    public MenuTypeBean() {
    }

    public MenuTypeBean(int typeId, String typeName) {
        this.typeId = typeId;
        this.typeName = typeName;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

}
