package com.ralrarix.soccermaster.bean;

/**
 * 修改密码的返回, 只有 Code 与 Msg
 */
public class UserRegisterBean extends BaseBean {
}
