/*
 * Returns a raw Holder, which ConvenientBanner uses as a Holder of its own data type without a
 * checked cast.
 */
package com.calsalio.hisap.ui.widget.convenientbanner.holder;

/**
 * 每一页新建一个 Holder
 */
public interface CBViewHolderCreator {
    Holder createHolder();
}
