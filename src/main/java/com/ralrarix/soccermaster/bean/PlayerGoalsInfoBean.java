/*
 * Holds a player-goals response: an envelope of Code, Msg and Stamp around a list of GoalsInfo
 * rows. Each row gives one player's name, position and team, plus totals for goals, penalty goals,
 * assists and matches. Both classes are Serializable. Because GoalsInfo is an inner class,
 * serializing a GoalsInfo also writes its enclosing PlayerGoalsInfoBean through the hidden outer
 * reference, which works only because the outer class is Serializable too.
 */
package com.ralrarix.soccermaster.bean;

import java.io.Serializable;
import java.util.List;

public class PlayerGoalsInfoBean implements Serializable{

    private int Code;
    private String Msg;
    private String Stamp;
    /**
     * getData returns this list as stored, so it may be null, and any edit a caller makes to it
     * changes this bean.
     */
    private List<GoalsInfo> Data;

    public String getStamp() {
        return Stamp;
    }

    public void setStamp(String stamp) {
        Stamp = stamp;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public List<GoalsInfo> getData() {
        return Data;
    }

    public void setData(List<GoalsInfo> Data) {
        this.Data = Data;
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public class GoalsInfo implements Serializable {
        private String PlayerName;
        private String MatchPosition;
        private int GoalsTotal;
        /**
         * PenaltyGoals is a separate count, and nothing here ties it to GoalsTotal. Whether
         * penalties are included in GoalsTotal depends entirely on the data supplied.
         */
        private int PenaltyGoals;
        private int AssistsAmount;
        private String TeamName;
        private int MatchesTotal;
        private int TeamId;

        public int getTeamId() {
            return TeamId;
        }

        public void setTeamId(int teamId) {
            TeamId = teamId;
        }

        public int getAssistsAmount() {
            return AssistsAmount;
        }

        public void setAssistsAmount(int assistsAmount) {
            AssistsAmount = assistsAmount;
        }

        public int getPenaltyGoals() {
            return PenaltyGoals;
        }

        public void setPenaltyGoals(int penaltyGoals) {
            PenaltyGoals = penaltyGoals;
        }

        public int getGoalsTotal() {
            return GoalsTotal;
        }

        public void setGoalsTotal(int goalsTotal) {
            GoalsTotal = goalsTotal;
        }

        public String getMatchPosition() {
            return MatchPosition;
        }

        public void setMatchPosition(String matchPosition) {
            MatchPosition = matchPosition;
        }

        public int getMatchesTotal() {
            return MatchesTotal;
        }

        public void setMatchesTotal(int matchesTotal) {
            MatchesTotal = matchesTotal;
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
    }
}
