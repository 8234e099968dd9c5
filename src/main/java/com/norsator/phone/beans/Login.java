/*
 * Holds the login reply as a status code plus one nested record with a token, the user's role and
 * certification state, and basic profile fields. Every value is kept as a String, and nothing is
 * parsed or checked here.
 */
package com.norsator.phone.beans;

/**
 * 登录返回：{code, data:{token, user_type, certif, name, mobile, sex, head}}
 */
public class Login {

    private String code;
    /**
     * Stays null until setData is called, so code reading the token must guard against a reply
     * that carried no data part.
     */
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
        private String token;
        /**
         * This is a String, so the role test is a string comparison such as
         * "1".equals(getUser_type()) rather than a numeric one, and it stays false when the field
         * is null.
         */
        private String user_type;//0货主 1车主
        private String certif;//Y已认证 W等待审核 N未认证
        private String name;
        private String mobile;
        private String sex;
        private String head;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUser_type() {
            return user_type;
        }

        public void setUser_type(String user_type) {
            this.user_type = user_type;
        }

        public String getCertif() {
            return certif;
        }

        public void setCertif(String certif) {
            this.certif = certif;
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

        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public String getHead() {
            return head;
        }

        public void setHead(String head) {
            this.head = head;
        }
    }
}
