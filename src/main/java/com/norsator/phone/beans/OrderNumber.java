/*
 * Holds the count of unfinished orders as a status code plus one nested value. The count is a
 * String and must be parsed before it is used as a number.
 */
package com.norsator.phone.beans;

/**
 * 未完成订单数。
 */
public class OrderNumber {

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

        private String count;

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }
}
