/*
 * Holds the live-score push settings response. Data carries on/off flags for the push as a whole
 * and for match start, end, goals and red cards, plus a do-not-disturb window. Unlike most beans
 * here, the settings object is static and mutable, so a caller can build or edit one and change it
 * through its setters.
 */
package com.ralrarix.soccermaster.bean;

/**
 * 比分推送设置
 */
public class FreeBean extends BaseBean {

    private Free Data;

    public Free getData() {
        return Data;
    }

    /**
     * Static nested class, so a Free can be created on its own, without a FreeBean.
     */
    public static class Free {
        /**
         * 是否接收推送
         */
        private boolean isopen;
        /**
         * 比赛开始
         */
        private boolean isstart;
        /**
         * 比赛结束
         */
        private boolean isend;
        /**
         * 进球
         */
        private boolean isgoal;
        /**
         * 红牌
         */
        private boolean isred;
        /**
         * 是否开启免打扰时段
         */
        private boolean istime;
        /**
         * 免打扰开始时间 HH:mm
         */
        private String starttime = "22:00";
        /**
         * 免打扰结束时间 HH:mm
         */
        private String endtime = "08:00";

        /**
         * Each flag getter reuses the field name, giving isopen rather than isIsopen, while each
         * setter is named setIsopen and the like.
         */
        public boolean isopen() {
            return isopen;
        }

        public void setIsopen(boolean isopen) {
            this.isopen = isopen;
        }

        public boolean isstart() {
            return isstart;
        }

        public void setIsstart(boolean isstart) {
            this.isstart = isstart;
        }

        public boolean isend() {
            return isend;
        }

        public void setIsend(boolean isend) {
            this.isend = isend;
        }

        public boolean isgoal() {
            return isgoal;
        }

        public void setIsgoal(boolean isgoal) {
            this.isgoal = isgoal;
        }

        public boolean isred() {
            return isred;
        }

        public void setIsred(boolean isred) {
            this.isred = isred;
        }

        /**
         * The flag and the two times are separate fields, so turning the flag off keeps whatever
         * times were set.
         */
        public boolean istime() {
            return istime;
        }

        public void setIstime(boolean istime) {
            this.istime = istime;
        }

        /**
         * Both times get defaults when a Free is built with new, giving a 22:00 to 08:00 window
         * whose start is later than its end. Nothing here checks the HH:mm format or that the two
         * differ.
         */
        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }
    }
}
