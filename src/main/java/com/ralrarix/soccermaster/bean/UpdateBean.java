/*
 * Holds the version-update response: Data gives the latest version number, an update mode, a
 * message and the names of the APK and H5 packages.
 */
package com.ralrarix.soccermaster.bean;

/**
 * 版本更新
 */
public class UpdateBean extends BaseBean {

    private JsonData Data;

    public JsonData getData() {
        return Data;
    }

    /**
     * Inner class bound to an UpdateBean instance, with getters only.
     */
    public class JsonData {
        /**
         * 最新版本号
         */
        private int vercode;
        /**
         * -1 强制更新, 1 可选更新, 0 不更新
         */
        private int bupdate;
        private String message;
        private String apkname;
        /**
         * H5 包文件名
         */
        private String zipname;

        public int getVercode() {
            return vercode;
        }

        /**
         * Returns the raw mode; nothing here limits it to the three documented values.
         */
        public int getBupdate() {
            return bupdate;
        }

        public String getMessage() {
            return message;
        }

        public String getApkname() {
            return apkname;
        }

        public String getZipname() {
            return zipname;
        }
    }
}
