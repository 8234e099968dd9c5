/*
 * Holds a reply code and a data object with a single result string. This class gives no meaning to
 * that string, so callers have to compare it as text.
 */
package com.norsator.phone.beans;

/**
 * 关注或取消关注的结果。
 */
public class Follow {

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

        private String result;

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }
}
