/*
 * Integer action codes for the version update check and token login verification.
 */
package com.ralrarix.soccermaster.common;

public class RequestAction {
    /**
     * 检查版本更新
     */
    public static final int CHECK_UPDATE_ACTION = 1;
    /**
     * token方式登录验证
     */
    public static final int TOKEN_LOGIN_ACTION = 1011;
}
