/*
 * Holds one page of route listings, used both for the nearby list and for route search: a status
 * code, a next marker, and a list of route rows. Each row joins the publisher's display data with
 * the trip's places, timing, price and load figures. Only routeId is numeric. The rest are Strings
 * that callers must parse, allowing for null, before any arithmetic or ordering.
 */
package com.norsator.phone.beans;

import java.util.List;

/**
 * 附近线路或线路搜索结果，分页。
 */
public class NearByRoutes {

    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * Opaque text here; nothing in this class interprets it or decides when paging stops.
         */
        private String next;
        /**
         * Null until set, which is not the same as an empty page.
         */
        private List<DataListBean> dataList;

        public String getNext() {
            return next;
        }

        public void setNext(String next) {
            this.next = next;
        }

        public List<DataListBean> getDataList() {
            return dataList;
        }

        public void setDataList(List<DataListBean> dataList) {
            this.dataList = dataList;
        }

        public static class DataListBean {

            /**
             * An int, so it reads 0 when never set, and 0 cannot be told apart from a missing id.
             */
            private int routeId;
            /**
             * The cargo rows use cargoOwnerName, but the publisher's name here sits in a field
             * called simply name.
             */
            private String name;
            private String avatar;
            private String certif;
            private String createDate;
            private String transportType;
            private String startPlace;
            private String destination;
            /**
             * Start time and noonType are stored as received, and neither is parsed or checked
             * against the other.
             */
            private String startTime;
            private String noonType;
            /**
             * Price text as received; converting it to a number is left to the caller, which must
             * handle null and non-numeric values.
             */
            private String fee;
            /**
             * Stored as a String, with no unit or range checks.
             */
            private String bear;
            private String volume;
            /**
             * A String, so text ordering puts "10" before "9"; parse it before sorting rows by
             * distance.
             */
            private String distance;

            public int getRouteId() {
                return routeId;
            }

            public void setRouteId(int routeId) {
                this.routeId = routeId;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getCertif() {
                return certif;
            }

            public void setCertif(String certif) {
                this.certif = certif;
            }

            public String getCreateDate() {
                return createDate;
            }

            public void setCreateDate(String createDate) {
                this.createDate = createDate;
            }

            public String getTransportType() {
                return transportType;
            }

            public void setTransportType(String transportType) {
                this.transportType = transportType;
            }

            public String getStartPlace() {
                return startPlace;
            }

            public void setStartPlace(String startPlace) {
                this.startPlace = startPlace;
            }

            public String getDestination() {
                return destination;
            }

            public void setDestination(String destination) {
                this.destination = destination;
            }

            public String getStartTime() {
                return startTime;
            }

            public void setStartTime(String startTime) {
                this.startTime = startTime;
            }

            public String getNoonType() {
                return noonType;
            }

            public void setNoonType(String noonType) {
                this.noonType = noonType;
            }

            public String getFee() {
                return fee;
            }

            public void setFee(String fee) {
                this.fee = fee;
            }

            public String getBear() {
                return bear;
            }

            public void setBear(String bear) {
                this.bear = bear;
            }

            public String getVolume() {
                return volume;
            }

            public void setVolume(String volume) {
                this.volume = volume;
            }

            public String getDistance() {
                return distance;
            }

            public void setDistance(String distance) {
                this.distance = distance;
            }
        }
    }
}
