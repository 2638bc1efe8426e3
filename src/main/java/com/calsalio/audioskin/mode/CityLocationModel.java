package com.calsalio.audioskin.mode;

import java.io.Serializable;

/**
 * The city the cloud locates the phone in; its code goes with skin analysis requests.
 */
public class CityLocationModel implements Serializable {
    private String cityCode;

    public String getCityCode() {
        return cityCode;
    }
}
