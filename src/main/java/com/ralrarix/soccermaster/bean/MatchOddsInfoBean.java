/*
 * Holds a response with an int Code, Msg and Stamp strings, and a list of odds records for
 * individual matches; nothing here parses or validates, it only keeps what the setters put in.
 * Each MatchOddsInfo record carries tournament, team, time, status and score fields, plus a list
 * of MatchOdd entries, one per bookmaker. Each MatchOdd holds first and last win, draw and loss
 * prices and a change value for each of those outcomes. All three classes implement Serializable.
 * The two nested ones are inner classes, so every record keeps a hidden link to the
 * MatchOddsInfoBean it was created through.
 */
package com.ralrarix.soccermaster.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding or removing
 * a member changes it and makes earlier serialized forms unreadable.
 */
public class MatchOddsInfoBean implements Serializable {


    private int Code;
    /**
     * Typed as ArrayList rather than List, so setData accepts only an ArrayList; getData returns
     * null when nothing was set, unlike getOdds below.
     */
    private ArrayList<MatchOddsInfo> Data;
    private String Msg;
    private String Stamp;

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public ArrayList<MatchOddsInfo> getData() {
        return Data;
    }

    public void setData(ArrayList<MatchOddsInfo> data) {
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

    /**
     * Not static: creating one needs an enclosing instance (outer.new MatchOddsInfo()), and
     * serialising it also writes that enclosing MatchOddsInfoBean, including its whole Data list.
     */
    public class MatchOddsInfo implements Serializable {
        private int UniqueTournamentId;
        private String UniqueTournamentName;
        /**
         * The field is named MatchID while its accessors are getMatchId and setMatchId, so code
         * that reads fields by name sees MatchID.
         */
        private int MatchID;
        private String MatchTime;
        private String MatchStatus;
        private String HomeTeamName;
        private String AwayTeamName;
        private int AwayTeamId;
        private int HomeTeamId;
        private String MatchScore;

        private List<MatchOdd> Odds;

        public int getUniqueTournamentId() {
            return UniqueTournamentId;
        }

        public void setUniqueTournamentId(int uniqueTournamentId) {
            UniqueTournamentId = uniqueTournamentId;
        }

        public int getMatchId() {
            return MatchID;
        }

        public void setMatchId(int matchId) {
            MatchID = matchId;
        }

        /**
         * Never returns null: when Odds is unset it returns a new empty ArrayList on each call, so
         * items added to that list are not stored; call setOdds to attach a list.
         */
        public List<MatchOdd> getOdds() {
            return Odds==null?new ArrayList<>():Odds;
        }

        public void setOdds(List<MatchOdd> odds) {
            Odds = odds;
        }

        public String getMatchScore() {
            return MatchScore;
        }

        public void setMatchScore(String matchScore) {
            MatchScore = matchScore;
        }

        public String getMatchStatus() {
            return MatchStatus;
        }

        public void setMatchStatus(String matchStatus) {
            MatchStatus = matchStatus;
        }

        public String getAwayTeamName() {
            return AwayTeamName;
        }

        public void setAwayTeamName(String awayTeamName) {
            AwayTeamName = awayTeamName;
        }

        public int getAwayTeamId() {
            return AwayTeamId;
        }

        public void setAwayTeamId(int awayTeamId) {
            AwayTeamId = awayTeamId;
        }

        public String getHomeTeamName() {
            return HomeTeamName;
        }

        public void setHomeTeamName(String homeTeamName) {
            HomeTeamName = homeTeamName;
        }

        public int getHomeTeamId() {
            return HomeTeamId;
        }

        public void setHomeTeamId(int homeTeamId) {
            HomeTeamId = homeTeamId;
        }



        public String getMatchTime() {
            return MatchTime;
        }

        public void setMatchTime(String matchTime) {
            MatchTime = matchTime;
        }

        public String getUniqueTournamentName() {
            return UniqueTournamentName;
        }

        public void setUniqueTournamentName(String uniqueTournamentName) {
            UniqueTournamentName = uniqueTournamentName;
        }


    }

    /**
     * Also an inner class tied to the outer bean. First* and Last* are float prices per outcome
     * (win, draw, loss) and LastChange* are separate ints; the class links none of them and
     * computes nothing from them.
     */
    public class MatchOdd implements Serializable {
        private int BookMarkerId;
        private String BookMarkerName;
        private float FirstWin;
        private float FirstDraw;
        private float FirstLoss;
        private float LastWin;
        private float LastDraw;
        private float LastLoss;

        private int LastChangeWin;
        private int LastChangeDraw;
        private int LastChangeLoss;

        public int getBookMarkerId() {
            return BookMarkerId;
        }

        public void setBookMarkerId(int bookMarkerId) {
            BookMarkerId = bookMarkerId;
        }

        public String getBookMarkerName() {
            return BookMarkerName;
        }

        public void setBookMarkerName(String bookMarkerName) {
            BookMarkerName = bookMarkerName;
        }

        public float getFirstWin() {
            return FirstWin;
        }

        public void setFirstWin(float firstWin) {
            FirstWin = firstWin;
        }

        public float getFirstDraw() {
            return FirstDraw;
        }

        public void setFirstDraw(float firstDraw) {
            FirstDraw = firstDraw;
        }

        public float getFirstLoss() {
            return FirstLoss;
        }

        public void setFirstLoss(float firstLoss) {
            FirstLoss = firstLoss;
        }

        public float getLastWin() {
            return LastWin;
        }

        public void setLastWin(float lastWin) {
            LastWin = lastWin;
        }

        public float getLastDraw() {
            return LastDraw;
        }

        public void setLastDraw(float lastDraw) {
            LastDraw = lastDraw;
        }

        public float getLastLoss() {
            return LastLoss;
        }

        public void setLastLoss(float lastLoss) {
            LastLoss = lastLoss;
        }

        public int getLastChangeWin() {
            return LastChangeWin;
        }

        public void setLastChangeWin(int lastChangeWin) {
            LastChangeWin = lastChangeWin;
        }

        public int getLastChangeDraw() {
            return LastChangeDraw;
        }

        public void setLastChangeDraw(int lastChangeDraw) {
            LastChangeDraw = lastChangeDraw;
        }

        public int getLastChangeLoss() {
            return LastChangeLoss;
        }

        public void setLastChangeLoss(int lastChangeLoss) {
            LastChangeLoss = lastChangeLoss;
        }
    }

}
