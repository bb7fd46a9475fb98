/*
 * Response bean extending BaseBean whose Data payload holds a single userface string, null until
 * set.
 */
package com.ralrarix.soccermaster.bean;

/**
 * 用户头像
 *
 */
public class UserfaceBean extends BaseBean {

    private UserFace Data;

    public UserFace getData() {
        return Data;
    }

    public void setData(UserFace data) {
        Data = data;
    }

    /**
     * Non-static inner class, so each instance references an enclosing UserfaceBean.
     */
    public class UserFace {
        private String userface;

        public String getUserface() {
            return userface;
        }

        public void setUserface(String userface) {
            this.userface = userface;
        }
    }
}
