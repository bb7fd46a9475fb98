/*
 * Holds one assists-ranking response and its per-player rows, with a getter and setter for each
 * field. It declares Code and Msg itself rather than extending BaseBean. Both it and its nested
 * row type implement Serializable, so the whole object, list included, can be serialized as one.
 */
package com.ralrarix.soccermaster.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 助攻榜: Code and Msg describe the result, Stamp is kept as a string, and Data holds one
 * AssistsInfo per player, in the server's ranking order.
 */
public class AssistsInfoBean implements Serializable {

    private int Code;
    private String Msg;
    private String Stamp;
    /**
     * Null until set; getData returns this list itself, not a copy, so a caller that changes it
     * changes this bean.
     */
    private List<AssistsInfo> Data;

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

    public String getStamp() {
        return Stamp;
    }

    public void setStamp(String stamp) {
        Stamp = stamp;
    }

    public List<AssistsInfo> getData() {
        return Data;
    }

    public void setData(List<AssistsInfo> data) {
        Data = data;
    }

    /**
     * One ranking row. Ranking is its position and AssistsCount the player's total. TeamId is kept
     * next to TeamName so the team can be looked up by number.
     */
    public static class AssistsInfo implements Serializable {
        private int Ranking;
        private String PlayerName;
        private String TeamName;
        private int TeamId;
        private int AssistsCount;

        public int getRanking() {
            return Ranking;
        }

        public void setRanking(int ranking) {
            Ranking = ranking;
        }

        public String getPlayerName() {
            return PlayerName;
        }

        public void setPlayerName(String playerName) {
            PlayerName = playerName;
        }

        public String getTeamName() {
            return TeamName;
        }

        public void setTeamName(String teamName) {
            TeamName = teamName;
        }

        public int getTeamId() {
            return TeamId;
        }

        public void setTeamId(int teamId) {
            TeamId = teamId;
        }

        public int getAssistsCount() {
            return AssistsCount;
        }

        public void setAssistsCount(int assistsCount) {
            AssistsCount = assistsCount;
        }
    }
}
