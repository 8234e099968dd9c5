/*
 * Holds one page of followed people: a status code, a next marker, and a list of contact rows with
 * avatar, name, mobile and type, all as Strings.
 */
package com.norsator.phone.beans;

import java.util.List;

/**
 * 关注的人，分页。userType: "1" 或 "2"。
 */
public class MyContacts {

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

        private String next;
        /**
         * Null until set, which differs from an empty list, so check for null before reading rows.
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

        /**
         * One followed person; all four fields have plain get/set pairs and no defaults other than
         * null.
         */
        public static class DataListBean {

            private String avatar;
            private String name;
            private String mobile;
            /**
             * Compared as text: the two listed values are the strings "1" and "2", and this class
             * does not check for any other value.
             */
            private String userType;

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

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public String getUserType() {
                return userType;
            }

            public void setUserType(String userType) {
                this.userType = userType;
            }
        }
    }
}
