/*
 * Holds today's matches with their odds: an envelope of Code, Msg and Stamp around a list of
 * MatchOddsInfo. Each MatchOddsInfo gives the tournament, teams, time, status and score, the Jc
 * and match-ended flags, and a list of OddsInfo. Each OddsInfo names a bookmaker and carries first
 * and last win, draw and loss odds plus change values. getData and getOdds never return null: when
 * the field is null they return a new empty ArrayList, so callers can loop without a null check.
 * MatchOddsInfo and OddsInfo are inner classes, so each needs an enclosing TodayMatchOddsInfoBean
 * to be created.
 */
package com.ralrarix.soccermaster.bean;

import java.util.ArrayList;
import java.util.List;

public class TodayMatchOddsInfoBean {

    private int Code;
    private String Msg;
    private String Stamp;
    private List<MatchOddsInfo> Data;

    public class MatchOddsInfo {

        private int UniqueTournamentId;
        private String UniqueTournamentName;
        private int MatchID;
        private String MatchTime;
        private int HomeTeamId;
        private String HomeTeamName;
        private int AwayTeamId;
        private String AwayTeamName;
        /**
         * MatchStatus and MatchScore are kept as unparsed strings, separate from the IsMatchEnd
         * flag, so nothing here keeps them consistent with each other.
         */
        private String MatchStatus;
        private String MatchScore;
        private boolean IsJc;
        private boolean IsMatchEnd;
        private List<OddsInfo> Odds;

        public List<OddsInfo> getOdds() {
            // When Odds is null, the empty list returned is new on each call and is not stored, so
            // adding to it does not change this match. For example, getOdds().add(x) followed by
            // getOdds().size() still gives 0. When Odds is set, the stored list itself is
            // returned, and edits to it change the match.
            return Odds == null ? new ArrayList<>() : Odds;
        }

        public void setOdds(List<OddsInfo> Odds) {
            this.Odds = Odds;
        }

        public boolean isMatchEnd() {
            return IsMatchEnd;
        }

        public void setIsMatchEnd(boolean IsMatchEnd) {
            this.IsMatchEnd = IsMatchEnd;
        }

        public int getUniqueTournamentId() {
            return UniqueTournamentId;
        }

        public void setUniqueTournamentId(int UniqueTournamentId) {
            this.UniqueTournamentId = UniqueTournamentId;
        }

        public String getUniqueTournamentName() {
            return UniqueTournamentName;
        }

        public void setUniqueTournamentName(String UniqueTournamentName) {
            this.UniqueTournamentName = UniqueTournamentName;
        }

        public int getMatchID() {
            return MatchID;
        }

        public void setMatchID(int MatchID) {
            this.MatchID = MatchID;
        }

        public String getMatchTime() {
            return MatchTime;
        }

        public void setMatchTime(String MatchTime) {
            this.MatchTime = MatchTime;
        }

        public int getHomeTeamId() {
            return HomeTeamId;
        }

        public void setHomeTeamId(int HomeTeamId) {
            this.HomeTeamId = HomeTeamId;
        }

        public String getHomeTeamName() {
            return HomeTeamName;
        }

        public void setHomeTeamName(String HomeTeamName) {
            this.HomeTeamName = HomeTeamName;
        }

        public int getAwayTeamId() {
            return AwayTeamId;
        }

        public void setAwayTeamId(int AwayTeamId) {
            this.AwayTeamId = AwayTeamId;
        }

        public String getAwayTeamName() {
            return AwayTeamName;
        }

        public void setAwayTeamName(String AwayTeamName) {
            this.AwayTeamName = AwayTeamName;
        }

        public String getMatchStatus() {
            return MatchStatus;
        }

        public void setMatchStatus(String MatchStatus) {
            this.MatchStatus = MatchStatus;
        }

        public String getMatchScore() {
            return MatchScore;
        }

        public void setMatchScore(String MatchScore) {
            this.MatchScore = MatchScore;
        }

        public boolean isJc() {
            return IsJc;
        }

        public void setIsJc(boolean IsJc) {
            this.IsJc = IsJc;
        }
    }

    public class OddsInfo {

        /**
         * Nothing stops two OddsInfo entries in one list from sharing a BookMarkerId.
         */
        private int BookMarkerId;
        private String BookMarkerName;
        /**
         * The First and Last groups each hold win, draw and loss odds as float. A value such as
         * 2.15 is stored only approximately, so exact == comparisons between odds can fail.
         */
        private float FirstWin;
        private float FirstDraw;
        private float FirstLoss;
        private float LastWin;
        private float LastDraw;
        private float LastLoss;
        /**
         * The LastChange values are int codes, and no constants are defined for them here. Nothing
         * derives them from the gap between the First and Last odds, so they carry only what was
         * supplied.
         */
        private int LastChangeWin;
        private int LastChangeDraw;
        private int LastChangeLoss;

        public int getBookMarkerId() {
            return BookMarkerId;
        }

        public void setBookMarkerId(int BookMarkerId) {
            this.BookMarkerId = BookMarkerId;
        }

        public String getBookMarkerName() {
            return BookMarkerName;
        }

        public void setBookMarkerName(String BookMarkerName) {
            this.BookMarkerName = BookMarkerName;
        }

        public float getFirstWin() {
            return FirstWin;
        }

        public void setFirstWin(float FirstWin) {
            this.FirstWin = FirstWin;
        }

        public float getFirstDraw() {
            return FirstDraw;
        }

        public void setFirstDraw(float FirstDraw) {
            this.FirstDraw = FirstDraw;
        }

        public float getFirstLoss() {
            return FirstLoss;
        }

        public void setFirstLoss(float FirstLoss) {
            this.FirstLoss = FirstLoss;
        }

        public float getLastWin() {
            return LastWin;
        }

        public void setLastWin(float LastWin) {
            this.LastWin = LastWin;
        }

        public float getLastDraw() {
            return LastDraw;
        }

        public void setLastDraw(float LastDraw) {
            this.LastDraw = LastDraw;
        }

        public float getLastLoss() {
            return LastLoss;
        }

        public void setLastLoss(float LastLoss) {
            this.LastLoss = LastLoss;
        }

        public int getLastChangeWin() {
            return LastChangeWin;
        }

        public void setLastChangeWin(int LastChangeWin) {
            this.LastChangeWin = LastChangeWin;
        }

        public int getLastChangeDraw() {
            return LastChangeDraw;
        }

        public void setLastChangeDraw(int LastChangeDraw) {
            this.LastChangeDraw = LastChangeDraw;
        }

        public int getLastChangeLoss() {
            return LastChangeLoss;
        }

        public void setLastChangeLoss(int LastChangeLoss) {
            this.LastChangeLoss = LastChangeLoss;
        }
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public List<MatchOddsInfo> getData() {
        // Follows the same null rule as getOdds: a null Data gives a fresh empty list that is not
        // kept, so setData is the only way to attach matches.
        return Data == null ? new ArrayList<>() : Data;
    }

    public void setData(List<MatchOddsInfo> Data) {
        this.Data = Data;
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
}
