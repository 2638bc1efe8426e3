package com.calsalio.hisap.ui.widget.list;

import android.view.View;
import android.widget.AdapterView;

/**
 * listView item 长按
 */
public interface OnItemLongClickListener {
    /**
     * item 长按
     *
     * @param parent   父布局View
     * @param view     点击ItemView
     * @param position item索引
     * @param id       item行id
     */
    boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
}
