/*
 * Holds one route's full detail as a status code plus a single flat record, with no paging. The
 * record joins the publisher's profile and counters, a share link, up to four named stops each
 * with a detail text, destination coordinates, timing, price, load figures, a remark and a list of
 * truck pictures. Every value is text, including the coordinates and counters, so any map
 * placement or arithmetic must parse first.
 */
package com.norsator.phone.beans;

import java.util.List;

/**
 * 线路详情，带发布人资料。location 是车辆当前所在的站点（与 startPlace/station1..3 之一相同）。
 */
public class RoutesDetail {

    private String code;
    /**
     * Null until setData runs, so every read of the detail should guard against a reply without a
     * data part.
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

    /**
     * Not a list: one instance describes exactly one route.
     */
    public static class DataBean {

        private String name;
        private String avatar;
        private String mobile;
        /**
         * starNum, outNum and days share names with fields in UserInfo. Like those, they are
         * Strings and must be parsed before any counting.
         */
        private String starNum;
        private String outNum;
        private String days;
        /**
         * Kept as a String; this class fixes no set of values.
         */
        private String attention;
        /**
         * Stored as received and not validated as a link.
         */
        private String shareUrl;
        /**
         * The stops form four ordered slots: startPlace, then station1, station2 and station3,
         * each followed by a Detail field holding its longer text. Nothing here requires the later
         * stations to be filled, so code walking the stops should skip null entries.
         */
        private String startPlace;
        private String startPlaceDetail;
        private String station1;
        private String station1Detail;
        private String station2;
        private String station2Detail;
        private String station3;
        private String station3Detail;
        /**
         * To find the vehicle's current stop, compare this value with startPlace and station1 to
         * station3 using equals. Using == compares references and can fail on equal text.
         */
        private String location;
        /**
         * The coordinates arrive as text. Double.parseDouble throws NumberFormatException on
         * malformed text and NullPointerException on null, so guard against both before use.
         */
        private String destLatitude;
        private String destLongitude;
        private String startTime;
        private String noonType;
        /**
         * Price text as received; it is not converted or checked.
         */
        private String fee;
        private String truckNum;
        /**
         * bear and volume are Strings without units, so parse them before comparing against a
         * load.
         */
        private String bear;
        private String volume;
        private String remark;
        /**
         * Null until set. The getter returns the stored list itself, so changes made through it
         * show up in this object.
         */
        private List<String> truckPic;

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

        public String getStartPlace() {
            return startPlace;
        }

        public void setStartPlace(String startPlace) {
            this.startPlace = startPlace;
        }

        public String getStartPlaceDetail() {
            return startPlaceDetail;
        }

        public void setStartPlaceDetail(String startPlaceDetail) {
            this.startPlaceDetail = startPlaceDetail;
        }

        public String getStation1() {
            return station1;
        }

        public void setStation1(String station1) {
            this.station1 = station1;
        }

        public String getStation1Detail() {
            return station1Detail;
        }

        public void setStation1Detail(String station1Detail) {
            this.station1Detail = station1Detail;
        }

        public String getStation2() {
            return station2;
        }

        public void setStation2(String station2) {
            this.station2 = station2;
        }

        public String getStation2Detail() {
            return station2Detail;
        }

        public void setStation2Detail(String station2Detail) {
            this.station2Detail = station2Detail;
        }

        public String getStation3() {
            return station3;
        }

        public void setStation3(String station3) {
            this.station3 = station3;
        }

        public String getStation3Detail() {
            return station3Detail;
        }

        public void setStation3Detail(String station3Detail) {
            this.station3Detail = station3Detail;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getDestLatitude() {
            return destLatitude;
        }

        public void setDestLatitude(String destLatitude) {
            this.destLatitude = destLatitude;
        }

        public String getDestLongitude() {
            return destLongitude;
        }

        public void setDestLongitude(String destLongitude) {
            this.destLongitude = destLongitude;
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

        public String getFee() {
            return fee;
        }

        public void setFee(String fee) {
            this.fee = fee;
        }

        public String getTruckNum() {
            return truckNum;
        }

        public void setTruckNum(String truckNum) {
            this.truckNum = truckNum;
        }

        public String getBear() {
            return bear;
        }

        public void setBear(String bear) {
            this.bear = bear;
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

        public List<String> getTruckPic() {
            return truckPic;
        }

        public void setTruckPic(List<String> truckPic) {
            this.truckPic = truckPic;
        }
    }
}
