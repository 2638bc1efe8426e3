/*
 * Callback a radar view uses to report a tapped item's id and data.
 */
package com.calsalio.newbind.ui.third.callback;

/**
 * 雷达view 监听接口
 */

public interface IRadarClickListener<T> {
    void onRadarItemClick(int id, T t);
}
