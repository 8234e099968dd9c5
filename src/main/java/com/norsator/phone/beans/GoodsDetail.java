/*
 * Holds the detail of one goods listing together with the poster's profile. A reply code wraps one
 * flat data object of seventeen string fields: the poster's name, avatar, mobile, stars, count,
 * days and follow flag, a share url, and the listing's start and destination details, start time,
 * noon type, transport and cargo types, weight, volume and remark. There are no nested lists, and
 * every value stays null until set.
 */
package com.norsator.phone.beans;

/**
 * 货源详情，带发布人资料。attention 为 "1" 表示已关注。
 */
public class GoodsDetail {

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
         * The poster's profile fields run from here to shareUrl.
         */
        private String name;
        private String avatar;
        private String mobile;
        /**
         * starNum, outNum and days are numbers sent as text, so parse them before comparing or
         * computing, and expect null when a value was not sent.
         */
        private String starNum;
        private String outNum;
        private String days;
        /**
         * Test it with "1".equals(attention). Any other value, including null, is not the followed
         * state.
         */
        private String attention;
        /**
         * Stored as a plain string; this class does not check that it is a well-formed address.
         */
        private String shareUrl;
        /**
         * The listing fields start here. The start and destination are the Detail variants, unlike
         * the shorter startPlace and destination names used in the list replies.
         */
        private String startPlaceDetail;
        private String destinationDetail;
        private String startTime;
        /**
         * Raw text with the same name as in Comment and HistoryOrder entries; it is not decoded
         * here.
         */
        private String noonType;
        private String transportType;
        private String cargoType;
        /**
         * Weight and volume are text with no unit attached by this class, so any unit shown comes
         * from whatever renders them.
         */
        private String weight;
        private String volume;
        /**
         * Free text that may be null or empty, so guard it before display.
         */
        private String remark;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public String getStarNum() {
            return starNum;
        }

        public void setStarNum(String starNum) {
            this.starNum = starNum;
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

        public String getAttention() {
            return attention;
        }

        public void setAttention(String attention) {
            this.attention = attention;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public String getStartPlaceDetail() {
            return startPlaceDetail;
        }

        public void setStartPlaceDetail(String startPlaceDetail) {
            this.startPlaceDetail = startPlaceDetail;
        }

        public String getDestinationDetail() {
            return destinationDetail;
        }

        public void setDestinationDetail(String destinationDetail) {
            this.destinationDetail = destinationDetail;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getNoonType() {
            return noonType;
        }

        public void setNoonType(String noonType) {
            this.noonType = noonType;
        }

        public String getTransportType() {
            return transportType;
        }

        public void setTransportType(String transportType) {
            this.transportType = transportType;
        }

        public String getCargoType() {
            return cargoType;
        }

        public void setCargoType(String cargoType) {
            this.cargoType = cargoType;
        }

        public String getWeight() {
            return weight;
        }

        public void setWeight(String weight) {
            this.weight = weight;
        }

        public String getVolume() {
            return volume;
        }

        public void setVolume(String volume) {
            this.volume = volume;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
