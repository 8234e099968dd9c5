/*
 * Holds a reverse-geocoding reply with no code field. Its result carries the point as lat and lng,
 * a formatted address line, the address split into province, city, district, street and street
 * number, and a list of nearby points, each with a name and an address. Everything is reached
 * through plain getters and setters on nested classes. Objects and lists stay null until set, and
 * the coordinates read 0.0.
 */
package com.norsator.phone.beans;

import java.util.List;

/**
 * 逆地理编码（坐标 -> 地址）的回复。
 */
public class Location {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        private LocationBean location;
        /**
         * The underscore is part of the getter and setter names too, so renaming this field also
         * renames the accessors that callers use.
         */
        private String formatted_address;
        private AddressComponentBean addressComponent;
        /**
         * Null when unset and possibly empty, so check it before taking the first entry.
         */
        private List<PoisBean> pois;

        public LocationBean getLocation() {
            return location;
        }

        public void setLocation(LocationBean location) {
            this.location = location;
        }

        public String getFormatted_address() {
            return formatted_address;
        }

        public void setFormatted_address(String formatted_address) {
            this.formatted_address = formatted_address;
        }

        public AddressComponentBean getAddressComponent() {
            return addressComponent;
        }

        public void setAddressComponent(AddressComponentBean addressComponent) {
            this.addressComponent = addressComponent;
        }

        public List<PoisBean> getPois() {
            return pois;
        }

        public void setPois(List<PoisBean> pois) {
            this.pois = pois;
        }

        /**
         * Same fields as Coordinate's LocationBean but a separate class, so values have to be
         * copied field by field between the two.
         */
        public static class LocationBean {

            /**
             * Primitive doubles, so a missing location reads as 0.0 rather than null.
             */
            private double lat;
            private double lng;

            public double getLat() {
                return lat;
            }

            public void setLat(double lat) {
                this.lat = lat;
            }

            public double getLng() {
                return lng;
            }

            public void setLng(double lng) {
                this.lng = lng;
            }
        }

        /**
         * Each part is a separate string, and any of them may be null or empty.
         */
        public static class AddressComponentBean {

            private String province;
            private String city;
            private String district;
            private String street;
            /**
             * As with formatted_address, the underscore is carried into getStreet_number and
             * setStreet_number.
             */
            private String street_number;

            public String getProvince() {
                return province;
            }

            public void setProvince(String province) {
                this.province = province;
            }

            public String getCity() {
                return city;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public String getDistrict() {
                return district;
            }

            public void setDistrict(String district) {
                this.district = district;
            }

            public String getStreet() {
                return street;
            }

            public void setStreet(String street) {
                this.street = street;
            }

            public String getStreet_number() {
                return street_number;
            }

            public void setStreet_number(String street_number) {
                this.street_number = street_number;
            }
        }

        /**
         * One nearby point, with only a name and an address string; it has no coordinates of its
         * own.
         */
        public static class PoisBean {

            private String name;
            private String addr;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getAddr() {
                return addr;
            }

            public void setAddr(String addr) {
                this.addr = addr;
            }
        }
    }
}
