/*
 * Holds one ad, with its title, cover, linked news item and stay time, and orders ads by ascending
 * sort value.
 */
package com.calsalio.hisap.model;

import java.io.Serializable;

/**
 * 广告内容（启动页、发现页横幅、设备页运营位）；content 是广告指向的资讯；自然顺序按 sort 升序
 */
public class AdvContentBean implements Serializable, Comparable<AdvContentBean> {
    private String advTitle;
    private String advCover;
    private FindNewsBean content;
    private int stayTime;
    private int sort;

    public String getAdvTitle() {
        return advTitle;
    }

    public String getAdvCover() {
        return advCover;
    }

    public FindNewsBean getContent() {
        return content;
    }

    public int getStayTime() {
        return stayTime;
    }

    @Override
    public int compareTo(AdvContentBean other) {
        // Integer.compare avoids overflow in a subtraction; sort 1 comes before sort 3, and with
        // no getter, sort only affects ordering.
        return Integer.compare(sort, other.sort);
    }
}
