/*
 * Holds a reply code and the identity data already submitted: a name and three picture strings,
 * each stored as given through plain getters and setters.
 */
package com.norsator.phone.beans;

/**
 * 已提交的实名认证资料。
 */
public class Identified {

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

        private String idName;
        /**
         * facePic, idPic and drivPic are three separate strings, and any of them may be null if
         * that picture was never set.
         */
        private String facePic;
        private String idPic;
        private String drivPic;

        public String getIdName() {
            return idName;
        }

        public void setIdName(String idName) {
            this.idName = idName;
        }

        public String getFacePic() {
            return facePic;
        }

        public void setFacePic(String facePic) {
            this.facePic = facePic;
        }

        public String getIdPic() {
            return idPic;
        }

        public void setIdPic(String idPic) {
            this.idPic = idPic;
        }

        public String getDrivPic() {
            return drivPic;
        }

        public void setDrivPic(String drivPic) {
            this.drivPic = drivPic;
        }
    }
}
