/*
 * One-method callback: implementers put their data loading in loadData.
 */
package com.calsalio.audioskin.common;

/**
 * 刷新回调
 */
public interface IRefreshListener
{
    void loadData();
}
