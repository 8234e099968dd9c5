/*
 * Holds the reply to a vote as a status code plus one nested count. The count is a String, so
 * parse it before using it as a number.
 */
package com.norsator.phone.beans;

/**
 * 赞同或反对后的新票数。
 */
public class ViewPoint {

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

        private String num;

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }
    }
}
