/*
 * Holds a reply code and a list of vehicles. Each vehicle has a truck id, a plate number and a
 * type, all stored as strings with plain getters and setters and no checks.
 */
package com.norsator.phone.beans;

import java.util.List;

/**
 * 自己的车辆（车型、车牌、车辆id）。
 */
public class CarLic {

    private String code;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One vehicle. truckId is a String here, not a number, so compare it with equals.
     */
    public static class DataBean {

        private String truckId;
        private String licNum;
        private String type;

        public String getTruckId() {
            return truckId;
        }

        public void setTruckId(String truckId) {
            this.truckId = truckId;
        }

        public String getLicNum() {
            return licNum;
        }

        public void setLicNum(String licNum) {
            this.licNum = licNum;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
