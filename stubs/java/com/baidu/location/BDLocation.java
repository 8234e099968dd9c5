/**
 * Stand-in for the Baidu location SDK's BDLocation: one fix made by the stand-in LocationClient,
 * a bd09ll point with the address parts of the nearest place of the places table.
 */
package com.baidu.location;

public class BDLocation {

    /** GPS 定位结果 (the only type the stand-in reports) */
    public static final int TypeGpsLocation = 61;

    private double latitude;
    private double longitude;
    private int locType = TypeGpsLocation;
    String province;
    String city;
    String district;
    String street;
    String streetNumber;
    String addrStr;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    /** The device stands still. */
    public float getSpeed() {
        return 0f;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
