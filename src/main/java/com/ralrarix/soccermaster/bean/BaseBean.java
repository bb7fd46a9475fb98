/*
 * Common response header that the other beans extend: it holds the result code and its message,
 * each with a getter and setter.
 */
package com.ralrarix.soccermaster.bean;

/**
 * 接口返回的公共部分: Code 为 0 表示成功, Msg 为提示信息
 */
public class BaseBean {

    private int Code;
    private String Msg;

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }
}
