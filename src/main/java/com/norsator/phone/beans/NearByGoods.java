/*
 * Holds one page of cargo listings, used both for the nearby list and for search results: a status
 * code, a next marker, and a list of cargo rows. Each row pairs the owner's display data with the
 * load's route, timing and size. Only cargoId is numeric. Every other field stays a String, so any
 * sorting or arithmetic on distance, weight or volume must parse first and cope with null or
 * non-numeric text.
 */
package com.norsator.phone.beans;

import java.util.List;

/**
 * 附近货源或货源搜索结果，分页。
 */
public class NearByGoods {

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
         * Kept as text and not interpreted here; the caller decides how it drives the next
         * request.
         */
        private String next;
        /**
         * Null until set, not an empty list, so iterate only after a null check.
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
             * An int, so a row built without this value reads 0 rather than null, and 0 cannot be
             * told apart from a missing id.
             */
            private int cargoId;
            private String cargoOwnerName;
            private String avatar;
            /**
             * Kept as a String, with no check on which values it may hold.
             */
            private String certif;
            /**
             * Date text is stored as received and never parsed here, so a change in its format
             * passes through unnoticed.
             */
            private String createDate;
            private String transportType;
            private String startPlace;
            private String destination;
            /**
             * Stored as received; neither this nor noonType is parsed or validated.
             */
            private String startTime;
            private String noonType;
            private String volume;
            private String weight;
            /**
             * A String like the other measures, so comparing two distances as text puts "10"
             * before "9"; parse to a number before sorting.
             */
            private String distance;

            public int getCargoId() {
                return cargoId;
            }

            public void setCargoId(int cargoId) {
                this.cargoId = cargoId;
            }

            public String getCargoOwnerName() {
                return cargoOwnerName;
            }

            public void setCargoOwnerName(String cargoOwnerName) {
                this.cargoOwnerName = cargoOwnerName;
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

            public String getVolume() {
                return volume;
            }

            public void setVolume(String volume) {
                this.volume = volume;
            }

            public String getWeight() {
                return weight;
            }

            public void setWeight(String weight) {
                this.weight = weight;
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
