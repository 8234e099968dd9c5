/*
 * Holds one page of past orders. A reply code wraps a data object with a total count, a next
 * marker and a list of entries. Each entry joins the route fields also found in review entries
 * with a name, mobile, fee, status and evaluation type, all as text apart from the int trade id.
 * The members are plain getters and setters, and unset values stay null or 0.
 */
package com.norsator.phone.beans;

import java.util.List;

/**
 * 历史订单，分页。
 */
public class HistoryOrder {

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
         * A primitive int, so it is 0 when absent. Nothing here ties it to dataList.size(), so the
         * two can differ.
         */
        private int count;
        /**
         * Paging marker kept as a raw string, as in the other paged replies.
         */
        private String next;
        private List<DataListBean> dataList;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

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

        /**
         * One order. startPlace, destination, startTime and noonType use the same names as Comment
         * entries; the remaining fields are specific to orders.
         */
        public static class DataListBean {

            /**
             * tradeId is an int, so an unset value reads as 0 rather than null.
             */
            private int tradeId;
            private String startPlace;
            private String destination;
            private String startTime;
            private String noonType;
            private String name;
            private String mobile;
            /**
             * fee is text; parse it before doing any arithmetic.
             */
            private String fee;
            /**
             * status and evaluateType are raw code strings, and no values for them are defined in
             * this class.
             */
            private String status;
            private String evaluateType;

            public int getTradeId() {
                return tradeId;
            }

            public void setTradeId(int tradeId) {
                this.tradeId = tradeId;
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

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public String getFee() {
                return fee;
            }

            public void setFee(String fee) {
                this.fee = fee;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getEvaluateType() {
                return evaluateType;
            }

            public void setEvaluateType(String evaluateType) {
                this.evaluateType = evaluateType;
            }
        }
    }
}
