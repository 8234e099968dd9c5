/*
 * Holds one page of cargo the user has published: a status code, a next marker, and a list of rows
 * giving start, destination, start time, noonType and cargo type, all Strings. The rows carry no
 * id, so a row on its own does not identify which listing it came from.
 */
package com.norsator.phone.beans;

import java.util.List;

/**
 * 自己发布的货源，分页。
 */
public class ReleaseGoodsMessage {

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
         * Text only; any paging logic belongs to the caller.
         */
        private String next;
        /**
         * Null until set, which differs from an empty list, so check for null before iterating.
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

            private String startPlace;
            private String destination;
            /**
             * Named startTime here, whereas the published-route rows use startDate.
             */
            private String startTime;
            private String noonType;
            /**
             * Stored as received; this class enforces no set of allowed values.
             */
            private String cargoType;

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

            public String getCargoType() {
                return cargoType;
            }

            public void setCargoType(String cargoType) {
                this.cargoType = cargoType;
            }
        }
    }
}
