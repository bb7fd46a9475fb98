/*
 * Holds a response listing matches with their Jc odds. An envelope of Code, Msg and Stamp carries
 * a JcOddsData payload, whose JcMatches list has one DataList per match. Each DataList holds
 * teams, scores, red cards, int flags, a JcOddsInfo block and an EventInfo list. Unlike
 * IntegralInfoBean, no getter here substitutes an empty value, so Data, JcMatches, IssueList,
 * JcOdds and Events can each come back null. The nested classes are static, so they can be created
 * without an enclosing JcOddsBean.
 */
package com.ralrarix.soccermaster.bean;

import java.util.ArrayList;

public class JcOddsBean {
    /**
     * Equal to LiveScoresBean.STATE_RUNNING (1), so a comparison written with either constant
     * gives the same result.
     */
    public static final int STATE_RUNNING = 1;
    private int Code;
    private JcOddsData Data;
    private String Msg;
    private String Stamp;

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public JcOddsData getData() {
        return Data;
    }

    public void setData(JcOddsData data) {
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

    public static class JcOddsData {
        /**
         * Issue is a single string and IssueList the full array; nothing here checks that Issue
         * appears in IssueList.
         */
        private String Issue;
        private String[] IssueList;
        private ArrayList<DataList> JcMatches;

        public String[] getIssueList() {
            // Returns the stored array itself, not a copy, so writing an element through the
            // result changes this bean.
            return IssueList;
        }

        public void setIssueList(String[] issueList) {
            IssueList = issueList;
        }

        public ArrayList<DataList> getJcMatches() {
            // Returns null when no match list was set, so check before iterating.
            return JcMatches;
        }

        public void setJcMatches(ArrayList<DataList> jcMatches) {
            JcMatches = jcMatches;
        }

        public String getIssue() {
            return Issue;
        }

        public void setIssue(String issue) {
            Issue = issue;
        }

    }

    public static class DataList {
        /**
         * Each match keeps its own Issue, and nothing here compares it with the enclosing
         * JcOddsData.Issue.
         */
        private String Issue;
        /**
         * Kept as a String, so comparing values as text puts "10" before "9".
         */
        private String Num;
        private int MatchId;
        private int HomeTeamId;
        private String HomeTeamName;
        /**
         * The field and its accessors share the spelling AwatTeamId, unlike AwayTeamName beside
         * it.
         */
        private int AwatTeamId;
        private String AwayTeamName;
        private String UniTouName;
        private String MatchScore;
        /**
         * HalfScore is a raw string like MatchScore, and the red-card counts are ints that read 0
         * until set.
         */
        private String HalfScore;
        private int HomeRedCards;
        private int AwayRedCards;
        /**
         * Has no initializer, so it reads 0 until assigned, which differs from STATE_RUNNING's 1.
         */
        private int MatchInProgress;
        private String MatchStatus;
        private String MatchTime;
        private int UniTouId;
        /**
         * Attention and the three Is flags are ints rather than booleans, so values other than 0
         * and 1 can be stored and callers choose how to test them.
         */
        private int Attention;
        private int IsLiveText;
        private int IsHotMatch;
        private int IsLiveMatch;


        /**
         * Both the odds block and the event list are returned as the stored reference, with no
         * copy and no null fallback.
         */
        private JcOddsInfo JcOdds;
        private ArrayList<EventInfo> Events;

        public String getIssue() {
            return Issue;
        }

        public void setIssue(String issue) {
            Issue = issue;
        }

        public String getNum() {
            return Num;
        }

        public void setNum(String num) {
            Num = num;
        }

        public int getUniTouId() {
            return UniTouId;
        }

        public void setUniTouId(int uniTouId) {
            UniTouId = uniTouId;
        }

        public String getUniTouName() {
            return UniTouName;
        }

        public void setUniTouName(String uniTouName) {
            UniTouName = uniTouName;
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

        public String getHomeTeamName() {
            return HomeTeamName;
        }

        public void setHomeTeamName(String homeTeamName) {
            HomeTeamName = homeTeamName;
        }

        public int getAwatTeamId() {
            return AwatTeamId;
        }

        public void setAwatTeamId(int awatTeamId) {
            AwatTeamId = awatTeamId;
        }

        public String getAwayTeamName() {
            return AwayTeamName;
        }

        public void setAwayTeamName(String awayTeamName) {
            AwayTeamName = awayTeamName;
        }

        public String getMatchTime() {
            return MatchTime;
        }

        public void setMatchTime(String matchTime) {
            MatchTime = matchTime;
        }

        public String getMatchScore() {
            return MatchScore;
        }

        public void setMatchScore(String matchScore) {
            MatchScore = matchScore;
        }

        public int getMatchInProgress() {
            return MatchInProgress;
        }

        public void setMatchInProgress(int matchInProgress) {
            MatchInProgress = matchInProgress;
        }

        public JcOddsInfo getJcOdds() {
            return JcOdds;
        }

        public void setJcOdds(JcOddsInfo jcOdds) {
            JcOdds = jcOdds;
        }

        public ArrayList<EventInfo> getEvents() {
            return Events;
        }

        public void setEvents(ArrayList<EventInfo> events) {
            Events = events;
        }

        public String getMatchStatus() {
            return MatchStatus;
        }

        public void setMatchStatus(String matchStatus) {
            MatchStatus = matchStatus;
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

        public int getAttention() {
            return Attention;
        }

        public void setAttention(int attention) {
            Attention = attention;
        }

        public int getIsLiveText() {
            return IsLiveText;
        }

        public void setIsLiveText(int isLiveText) {
            IsLiveText = isLiveText;
        }

        public int getIsHotMatch() {
            return IsHotMatch;
        }

        public void setIsHotMatch(int isHotMatch) {
            IsHotMatch = isHotMatch;
        }

        public int getIsLiveMatch() {
            return IsLiveMatch;
        }

        public void setIsLiveMatch(int isLiveMatch) {
            IsLiveMatch = isLiveMatch;
        }
    }

}
