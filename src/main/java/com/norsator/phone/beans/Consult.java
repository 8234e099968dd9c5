/*
 * Holds one page of questions. A reply code wraps a data object with a next marker and a list of
 * entries. Each entry has an id, the asker's avatar and name, a creation date, a reply count, the
 * question text and a list of pictures. Every member is a plain getter or setter, and any field
 * that was not set stays null, or 0 for the id.
 */
package com.norsator.phone.beans;

import java.util.List;

/**
 * 问答列表，分页。
 */
public class Consult {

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
         * Raw paging marker, stored as a string and not interpreted in this class.
         */
        private String next;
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
             * id is a primitive int, so a missing value reads as 0 rather than null.
             * ConsultsDetail's answerId, by contrast, is a String.
             */
            private int id;
            private String avatar;
            private String name;
            private String createDate;
            /**
             * replyNum is text, not a number; parse it before doing any arithmetic with it.
             */
            private String replyNum;
            private String content;
            /**
             * Pictures arrive as a list of one-field objects, not bare strings, so each address
             * has to be read through getPic.
             */
            private List<PicUrlsBean> picUrls;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getCreateDate() {
                return createDate;
            }

            public void setCreateDate(String createDate) {
                this.createDate = createDate;
            }

            public String getReplyNum() {
                return replyNum;
            }

            public void setReplyNum(String replyNum) {
                this.replyNum = replyNum;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public List<PicUrlsBean> getPicUrls() {
                return picUrls;
            }

            public void setPicUrls(List<PicUrlsBean> picUrls) {
                this.picUrls = picUrls;
            }

            /**
             * Single-field wrapper for one picture address.
             */
            public static class PicUrlsBean {

                private String pic;

                public String getPic() {
                    return pic;
                }

                public void setPic(String pic) {
                    this.pic = pic;
                }
            }
        }
    }
}
