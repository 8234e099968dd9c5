/*
 * Holds the full view of one question and its answers. A reply code wraps a data object with the
 * asker's avatar and name, the creation date, the text, a picture list and an answer list. Each
 * answer carries its own id, author avatar and name, time, text, support and oppose counts, and
 * the reader's viewpoint code. All values are strings held by plain getters and setters, and any
 * of them stays null until set.
 */
package com.norsator.phone.beans;

import java.util.List;

/**
 * 问题详情及其回答。
 */
public class ConsultsDetail {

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

    /**
     * The question fields match a Consult list entry without its id and replyNum, and add the
     * answer list.
     */
    public static class DataBean {

        private String avatar;
        private String name;
        private String createDate;
        private String content;
        private List<PicUrlsBean> picUrls;
        /**
         * Null when unset, so check for null before iterating.
         */
        private List<AnswerListBean> answerList;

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

        public List<AnswerListBean> getAnswerList() {
            return answerList;
        }

        public void setAnswerList(List<AnswerListBean> answerList) {
            this.answerList = answerList;
        }

        /**
         * Same shape as Consult's picture wrapper, but it is a separate class, so a list of one
         * cannot be used as a list of the other.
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

        /**
         * viewpointType: "0" 未表态, "1" 赞同, "2" 反对。
         */
        public static class AnswerListBean {

            /**
             * answerId is a String, while Consult's id is an int, so convert one of them before
             * comparing ids across the two types.
             */
            private String answerId;
            private String answerAvatar;
            private String answerName;
            private String answerTime;
            private String answerContent;
            /**
             * supportNum and opposeNum are counts kept as text. To show a new count after a vote,
             * a caller has to parse the value, change it, and store it back as a string.
             */
            private String supportNum;
            private String opposeNum;
            /**
             * Kept as the raw code string. A null value matches none of the three listed codes, so
             * handle it separately.
             */
            private String viewpointType;

            public String getAnswerId() {
                return answerId;
            }

            public void setAnswerId(String answerId) {
                this.answerId = answerId;
            }

            public String getAnswerAvatar() {
                return answerAvatar;
            }

            public void setAnswerAvatar(String answerAvatar) {
                this.answerAvatar = answerAvatar;
            }

            public String getAnswerName() {
                return answerName;
            }

            public void setAnswerName(String answerName) {
                this.answerName = answerName;
            }

            public String getAnswerTime() {
                return answerTime;
            }

            public void setAnswerTime(String answerTime) {
                this.answerTime = answerTime;
            }

            public String getAnswerContent() {
                return answerContent;
            }

            public void setAnswerContent(String answerContent) {
                this.answerContent = answerContent;
            }

            public String getSupportNum() {
                return supportNum;
            }

            public void setSupportNum(String supportNum) {
                this.supportNum = supportNum;
            }

            public String getOpposeNum() {
                return opposeNum;
            }

            public void setOpposeNum(String opposeNum) {
                this.opposeNum = opposeNum;
            }

            public String getViewpointType() {
                return viewpointType;
            }

            public void setViewpointType(String viewpointType) {
                this.viewpointType = viewpointType;
            }
        }
    }
}
