/*
 * Holds the signed-in user's profile as a status code plus one record of name, mobile, sex,
 * avatar, certification state, two counters and an upgrade flag, all Strings.
 */
package com.norsator.phone.beans;

/**
 * 个人资料。needUpgrade 为 "1" 时有新版本。
 */
public class UserInfo {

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

        private String name;
        private String mobile;
        private String sex;
        /**
         * Named userAvatar here, but avatar in the listing and detail types and head in the login
         * reply, so each value must be read through its own getter.
         */
        private String userAvatar;
        private String certif;
        /**
         * outNum and days are text, so parse them before showing them as numbers or adding them
         * up.
         */
        private String outNum;
        private String days;
        /**
         * A test such as "1".equals(getNeedUpgrade()) stays false when the field is null, whereas
         * getNeedUpgrade().equals("1") would throw.
         */
        private String needUpgrade;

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

        public String getUserAvatar() {
            return userAvatar;
        }

        public void setUserAvatar(String userAvatar) {
            this.userAvatar = userAvatar;
        }

        public String getCertif() {
            return certif;
        }

        public void setCertif(String certif) {
            this.certif = certif;
        }

        public String getOutNum() {
            return outNum;
        }

        public void setOutNum(String outNum) {
            this.outNum = outNum;
        }

        public String getDays() {
            return days;
        }

        public void setDays(String days) {
            this.days = days;
        }

        public String getNeedUpgrade() {
            return needUpgrade;
        }

        public void setNeedUpgrade(String needUpgrade) {
            this.needUpgrade = needUpgrade;
        }
    }
}
