/*
 * Holds a user-endpoint response. Data gives the logged-in user's id, name, user type and token,
 * each read through a getter only.
 */
package com.ralrarix.soccermaster.bean;

/**
 * 登录、注册等用户接口的返回: Data 为登录后的用户信息
 */
public class UserBean extends BaseBean {

    private UserData Data;

    public UserData getData() {
        return Data;
    }

    public class UserData {
        /**
         * A string here, unlike the integer ids in the other beans.
         */
        private String id;
        private String name;
        private int usertype;
        /**
         * Token string from the response, kept as given.
         */
        private String token;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getUsertype() {
            return usertype;
        }

        public String getToken() {
            return token;
        }
    }
}
