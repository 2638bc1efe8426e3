/*
 * One page of recipes: the recipe list, which setList can replace, and the PagerBean paging data,
 * which has only a getter.
 */
package com.calsalio.hisap.model.menu;

import com.calsalio.hisap.model.PagerBean;
import java.io.Serializable;
import java.util.List;

/**
 * 菜谱分页
 */
public class MenuListBean implements Serializable {
    private List<MenuBean> list;
    private PagerBean pager;

    public List<MenuBean> getList() {
        return list;
    }

    public void setList(List<MenuBean> list) {
        this.list = list;
    }

    public PagerBean getPager() {
        return pager;
    }

}
