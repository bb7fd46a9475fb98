/*
 * Response holder with the same Code, Msg and Stamp fields as NationHotInfoBean, but its Data is a
 * single NationTournamentInfo. Reusing that static nested class gives one nation's tournament list
 * the same shape in both responses.
 */
package com.ralrarix.soccermaster.bean;

public class NationTournamentBean {

    private int Code;
    private String Msg;
    private String Stamp;
    private NationHotInfoBean.NationTournamentInfo Data;

    public NationHotInfoBean.NationTournamentInfo getData() {
        return Data;
    }

    public void setData(NationHotInfoBean.NationTournamentInfo data) {
        Data = data;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public String getStamp() {
        return Stamp;
    }

    public void setStamp(String stamp) {
        Stamp = stamp;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }
}
