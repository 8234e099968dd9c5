/*
 * Holds one page of the user's own vehicles: a status code, a next marker for the following page,
 * and a list of vehicle rows whose fields are all Strings. The page and row types are static
 * nested classes, so each can be built without an outer instance.
 */
package com.norsator.phone.beans;

import java.util.List;

/**
 * 自己的车辆，分页。
 */
public class MyCars {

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
         * Kept as a String; nothing here turns it into a page number or decides whether more pages
         * exist.
         */
        private String next;
        /**
         * Null until set, which is not the same as an empty list, so a loop over the rows needs a
         * null check first.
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
             * An identifier held as a String, unlike the int ids in the nearby goods and route
             * rows.
             */
            private String truckId;
            private String transportType;
            private String num;
            private String bear;
            private String capacity;

            public String getTruckId() {
                return truckId;
            }

            public void setTruckId(String truckId) {
                this.truckId = truckId;
            }

            public String getTransportType() {
                return transportType;
            }

            public void setTransportType(String transportType) {
                this.transportType = transportType;
            }

            public String getNum() {
                return num;
            }

            public void setNum(String num) {
                this.num = num;
            }

            public String getBear() {
                return bear;
            }

            public void setBear(String bear) {
                this.bear = bear;
            }

            public String getCapacity() {
                return capacity;
            }

            public void setCapacity(String capacity) {
                this.capacity = capacity;
            }
        }
    }
}
