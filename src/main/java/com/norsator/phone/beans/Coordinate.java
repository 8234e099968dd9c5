/*
 * Holds a geocoding reply nested three levels deep: result, then location, then lat and lng. Like
 * Location, it has no code field, so success shows only as a non-null result and location.
 */
package com.norsator.phone.beans;

/**
 * 地理编码（地址 -> 坐标）的回复。
 */
public class Coordinate {

    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        private LocationBean location;

        public LocationBean getLocation() {
            return location;
        }

        public void setLocation(LocationBean location) {
            this.location = location;
        }

        public static class LocationBean {

            /**
             * lat and lng are primitive doubles, so an unset location reads as 0.0, 0.0. That
             * looks like a real point, which is why result and location should be checked for null
             * before these values are trusted.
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
    }
}
