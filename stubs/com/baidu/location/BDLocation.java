// Stand-in for the Baidu location SDK's BDLocation (not served by any registry): one position fix.
package com.baidu.location;

/**
 * Keeps one fix in plain fields, each with a getter and an unchecked setter; a field never set
 * stays null or zero.
 */
public class BDLocation {
    private String time;
    private double latitude;
    private double longitude;
    private float speed;
    private float radius;
    private double altitude;
    private String addrStr;
    private String city;
    private String district;
    private String street;

    public String getTime() { return time; }
    public void setTime(String time) { this.time = time; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    /** km/h */
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    /** accuracy in metres */
    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }
    public double getAltitude() { return altitude; }
    public void setAltitude(double altitude) { this.altitude = altitude; }
    public String getAddrStr() { return addrStr; }
    public void setAddrStr(String addrStr) { this.addrStr = addrStr; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }
    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street; }
}
