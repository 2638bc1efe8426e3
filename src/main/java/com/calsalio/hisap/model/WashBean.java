/*
 * Holds two long totals and a nested WashNaviPageBean behind plain accessors, with no computation.
 * Java serialization of an instance succeeds only when the nested page bean is serializable too.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;

public class WashBean implements Serializable {

    private WashNaviPageBean marvellWashNaviPage;

    /**
     * Totals are long, so values beyond the int limit of 2147483647 still fit.
     */
    private long powerTotal;
    private long waterConsumeTotal;

    public long getPowerTotal() {
        return powerTotal;
    }

    public void setPowerTotal(long powerTotal) {
        this.powerTotal = powerTotal;
    }

    public long getWaterConsumeTotal() {
        return waterConsumeTotal;
    }

    public void setWaterConsumeTotal(long waterConsumeTotal) {
        this.waterConsumeTotal = waterConsumeTotal;
    }

    public WashNaviPageBean getMarvellWashNaviPage() {
        return marvellWashNaviPage;
    }

    public void setMarvellWashNaviPage(WashNaviPageBean marvellWashNaviPage) {
        this.marvellWashNaviPage = marvellWashNaviPage;
    }

}
