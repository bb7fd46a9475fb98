/*
 * Holds a user-profile response: Data gives the nickname, account name, avatar URL, mobile number,
 * and fan and follow counts.
 */
package com.ralrarix.soccermaster.bean;

/**
 * 用户资料
 */
public class UserMessageBean extends BaseBean {

    private Message Data;

    public Message getData() {
        return Data;
    }

    /**
     * Inner, read-only class; each instance belongs to an enclosing UserMessageBean.
     */
    public class Message {
        private String nickname;
        /**
         * Kept separate from nickname; which one a screen shows is up to the caller.
         */
        private String name;
        private String userface;
        private String mobile;
        private int fanscount;
        private int followcount;

        public String getNickname() {
            return nickname;
        }

        public String getName() {
            return name;
        }

        public String getUserface() {
            return userface;
        }

        public String getMobile() {
            return mobile;
        }

        public int getFanscount() {
            return fanscount;
        }

        public int getFollowcount() {
            return followcount;
        }
    }
}
