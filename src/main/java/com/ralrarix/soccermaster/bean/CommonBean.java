package com.ralrarix.soccermaster.bean;

/**
 * 只关心 Code 和 Msg 的返回
 */
public class CommonBean extends BaseBean {
}
