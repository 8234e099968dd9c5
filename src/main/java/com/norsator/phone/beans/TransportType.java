/*
 * Holds the list of transport types or vehicle kinds, each pairing a display name with the value
 * sent back to the server.
 */
package com.norsator.phone.beans;

import java.util.List;

/**
 * 运输方式或车型：显示名 transportType，提交值 value。
 */
public class TransportType {

    private String code;
    /**
     * Unlike the other replies, data is a list directly, with no wrapper object or paging marker;
     * it is null until set.
     */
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

    public static class DataBean {

        private String transportType;
        private String value;

        public String getTransportType() {
            return transportType;
        }

        public void setTransportType(String transportType) {
            this.transportType = transportType;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
