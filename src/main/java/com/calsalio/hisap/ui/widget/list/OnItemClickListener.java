package com.calsalio.hisap.ui.widget.list;

import android.view.View;
import android.widget.AdapterView;

/**
 * listView item 点击接口
 */
public interface OnItemClickListener {
    /**
     * item 点击
     *
     * @param parent   父布局View
     * @param view     点击ItemView
     * @param position item索引
     * @param id       item行id
     */
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
}
