/*
 * Holds a response that lists match ids under RingStateData, wrapped in a Code, Msg and Stamp
 * envelope. Both nested classes are static, so they can be created without a RingStateBean.
 */
package com.ralrarix.soccermaster.bean;

import java.util.ArrayList;

public class RingStateBean {

    private int Code;
    private String Msg;
    private String Stamp;
    private RingStateData Data;

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String Msg) {
        this.Msg = Msg;
    }

    public String getStamp() {
        return Stamp;
    }

    public void setStamp(String Stamp) {
        this.Stamp = Stamp;
    }

    public RingStateData getData() {
        return Data;
    }

    public void setData(RingStateData Data) {
        this.Data = Data;
    }

    public static class RingStateData {
        /**
         * The field is named matchecancelinfo, but its accessors are getDayMatches and
         * setDayMatches. Field-based and accessor-based mapping therefore see different names for
         * the same list.
         */
        private ArrayList<DataList> matchecancelinfo;

        public ArrayList<DataList> getDayMatches() {
            return matchecancelinfo;
        }

        public void setDayMatches(ArrayList<DataList> matchecancelinfo) {
            this.matchecancelinfo = matchecancelinfo;
        }
    }

    public static class DataList{

        private int matchid;

        public int getMatchid() {
            return matchid;
        }

        public void setMatchid(int matchid) {
            this.matchid = matchid;
        }
    }

}
