/*
 * Holds a reply code and a data object whose only field is the distance. The distance is display
 * text, not a number, so it is shown as given and never used in calculations.
 */
package com.norsator.phone.beans;

/**
 * 当前位置到货源或线路的距离（文字）。
 */
public class Distance {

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

        private String distance;

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }
    }
}
