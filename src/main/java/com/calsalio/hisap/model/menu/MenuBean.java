/*
 * Holds one recipe list entry: id, name, cover, collect and view counts, its ingredient list and
 * its category labels, all read-only from outside.
 */
package com.calsalio.hisap.model.menu;

import java.io.Serializable;
import java.util.List;

/**
 * 菜谱（列表项；家庭菜谱还带分类标签 typeList）
 */
public class MenuBean implements Serializable {
    private int menuId;
    private String name;
    private String cover;
    private int collect;
    private int views;
    /**
     * Neither list has a default, so both are null unless filled; check before iterating.
     */
    private List<MenuStuffBean> stuffList;
    private List<MenuLabelModel> typeList;

    public int getMenuId() {
        return menuId;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public int getCollect() {
        return collect;
    }

    public int getViews() {
        return views;
    }

    public List<MenuStuffBean> getStuffList() {
        return stuffList;
    }

    public List<MenuLabelModel> getTypeList() {
        return typeList;
    }

    /**
     * 菜谱所属分类标签
     */
    public static class MenuLabelModel implements Serializable {
        /**
         * Each label pairs a numeric category id with the name shown for it.
         */
        private int typeId;
        private String typeName;

        public int getTypeId() {
            return typeId;
        }

        public String getTypeName() {
            return typeName;
        }
    }
}
