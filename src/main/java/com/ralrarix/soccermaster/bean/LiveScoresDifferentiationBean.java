/*
 * Holds a response whose Data is a flat list of per-match updates. Each DataList is keyed by
 * MatchId and carries team ids, time, status, scores, red cards, events, a JcOddsInfo block and
 * separate Jc score strings. Unlike LiveScoresBean, there are no date or tournament levels and no
 * team names. Every getter returns the stored reference with no fallback, so Data, Events and
 * JcOdds may be null.
 */
package com.ralrarix.soccermaster.bean;

import java.util.ArrayList;

public class LiveScoresDifferentiationBean {
    private int Code;
    /**
     * Data is the list itself, not a wrapper object, so an absent list reads as null rather than
     * as an empty one.
     */
    private ArrayList<DataList> Data;
    private String Msg;
    private String Stamp;

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public ArrayList<DataList> getData() {
        return Data;
    }

    public void setData(ArrayList<DataList> data) {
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

    public class DataList {
        /**
         * DataList is an inner (non-static) class, so code outside creates one with outer.new
         * DataList(), and each instance keeps a reference to its LiveScoresDifferentiationBean.
         */
        private int MatchId;
        private int HomeTeamId;
        /**
         * Spelled AwayTeamId here, so code that pairs fields by name will not match it with the
         * AwatTeamId of LiveScoresBean.MatchList or JcOddsBean.DataList.
         */
        private int AwayTeamId;
        private String MatchTime;
        private int StatusCode;
        private String MatchStatus;
        /**
         * Has no initializer, so an unset value reads 0 here, while the same-named field in
         * LiveScoresBean.MatchList starts at -1.
         */
        private int MatchInProgess;
        private String MatchScore;
        private String HalfScore;
        private int HomeRedCards;
        private int AwayRedCards;
        private ArrayList<EventInfo> Events;
        private JcOddsInfo JcOdds;
        /**
         * The Jc score pair is kept apart from MatchScore and HalfScore; each is an independent
         * string, and nothing here keeps the pairs equal.
         */
        private String JcMatchScore;
        private String JcHalfScore;

        public String getMatchScore() {
            return MatchScore;
        }

        public void setMatchScore(String matchScore) {
            MatchScore = matchScore;
        }

        public int getMatchId() {
            return MatchId;
        }

        public void setMatchId(int matchId) {
            MatchId = matchId;
        }

        public int getHomeTeamId() {
            return HomeTeamId;
        }

        public void setHomeTeamId(int homeTeamId) {
            HomeTeamId = homeTeamId;
        }

        public int getAwayTeamId() {
            return AwayTeamId;
        }

        public void setAwayTeamId(int awayTeamId) {
            AwayTeamId = awayTeamId;
        }

        public String getMatchTime() {
            return MatchTime;
        }

        public void setMatchTime(String matchTime) {
            MatchTime = matchTime;
        }

        public int getStatusCode() {
            return StatusCode;
        }

        public void setStatusCode(int statusCode) {
            StatusCode = statusCode;
        }

        public String getMatchStatus() {
            return MatchStatus;
        }

        public void setMatchStatus(String matchStatus) {
            MatchStatus = matchStatus;
        }

        public int getMatchInProgess() {
            return MatchInProgess;
        }

        public void setMatchInProgess(int matchInProgess) {
            MatchInProgess = matchInProgess;
        }

        public String getHalfScore() {
            return HalfScore;
        }

        public void setHalfScore(String halfScore) {
            HalfScore = halfScore;
        }

        public int getHomeRedCards() {
            return HomeRedCards;
        }

        public void setHomeRedCards(int homeRedCards) {
            HomeRedCards = homeRedCards;
        }

        public int getAwayRedCards() {
            return AwayRedCards;
        }

        public void setAwayRedCards(int awayRedCards) {
            AwayRedCards = awayRedCards;
        }

        public ArrayList<EventInfo> getEvents() {
            return Events;
        }

        public void setEvents(ArrayList<EventInfo> events) {
            Events = events;
        }

        public JcOddsInfo getJcOdds() {
            return JcOdds;
        }

        public void setJcOdds(JcOddsInfo jcOdds) {
            JcOdds = jcOdds;
        }

        public String getJcMatchScore() {
            return JcMatchScore;
        }

        public void setJcMatchScore(String jcMatchScore) {
            JcMatchScore = jcMatchScore;
        }

        public String getJcHalfScore() {
            return JcHalfScore;
        }

        public void setJcHalfScore(String jcHalfScore) {
            JcHalfScore = jcHalfScore;
        }
    }
}
