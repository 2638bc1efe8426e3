/*
 * Holds an address with its province, city and district, plus a city code and an English name.
 * Getters return fields as stored, except getCityCode, which swaps a null or empty code for a
 * fixed default. toString leaves out district.
 */
package com.calsalio.hetloginbizsdk.bean;

import android.text.TextUtils;

public class LocationBean {

    private String address;
    private String city;
    private String province;
    private String district;
    private String cityCode;
    private String englishName;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getDistrict() {
        return district;
    }

    /**
     * The default is written into the field itself. After the first call, toString and later
     * getters see the default, while before it toString shows the raw null or empty value.
     */
    public String getCityCode() {
        // 天气城市ID为空时使用默认的城市ID
        if (TextUtils.isEmpty(cityCode)) {
            cityCode = "101280601";
        }
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }


    public String getEnglishName() {
        return englishName;
    }

    public void setEnglishName(String englishName) {
        this.englishName = englishName;
    }

    /**
     * Shows cityCode as currently stored, without applying the default that getCityCode would
     * supply.
     */
    @Override
    public String toString() {
        return "LocationBean{" +
                "address='" + address + '\'' +
                ", city='" + city + '\'' +
                ", province='" + province + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", englishName='" + englishName + '\'' +
                '}';
    }
}
