/*
 * Holds a banner reply: a code string and a list of slides. Each slide has an id, a picture
 * address, a title and a url. Every member is a plain getter or setter with no checks, so any
 * field stays null until it is set.
 */
package com.norsator.phone.beans;

import java.util.List;

/**
 * 首页轮播图。
 */
public class Banner {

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
     * One slide. picUrl and url are separate fields, so the picture address and the url can
     * differ.
     */
    public static class DataBean {

        private String id;
        private String picUrl;
        private String title;
        private String url;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public void setPicUrl(String picUrl) {
            this.picUrl = picUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
