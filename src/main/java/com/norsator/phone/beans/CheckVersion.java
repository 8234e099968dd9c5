/*
 * Holds a version-check reply: a code plus one data object with an upgrade flag and a package
 * address, both strings.
 */
package com.norsator.phone.beans;

/**
 * 版本检查：needUpgrade 为 "1" 时有新版本。
 */
public class CheckVersion {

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
         * Held as text, so callers test it with "1".equals(...). That test is false for null and
         * for any other value, meaning no upgrade.
         */
        private String needUpgrade;
        private String packageUrl;

        public String getNeedUpgrade() {
            return needUpgrade;
        }

        public void setNeedUpgrade(String needUpgrade) {
            this.needUpgrade = needUpgrade;
        }

        public String getPackageUrl() {
            return packageUrl;
        }

        public void setPackageUrl(String packageUrl) {
            this.packageUrl = packageUrl;
        }
    }
}
