package com.ralrarix.soccermaster.bean;

/**
 * Data 为任意对象的返回, 与 NewsBean 相同
 */
public class CommonObjectBean extends NewsBean {
}
