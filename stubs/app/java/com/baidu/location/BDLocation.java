/*
 * Stand-in for Baidu Location SDK's BDLocation (com.baidu.location), which can't be had: a located
 * address: its province, city and district.
 */
package com.baidu.location;

public class BDLocation {

    private final String province;
    private final String city;
    private final String district;

    public BDLocation(String province, String city, String district) {
        this.province = province;
        this.city = city;
        this.district = district;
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
}
