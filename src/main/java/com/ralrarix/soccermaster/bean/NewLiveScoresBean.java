/*
 * Models a live-scores response in three levels. LiveScoresData holds a date array and a list of
 * DataList groups, each keyed by a MatchTime string and holding MatchList rows directly, with no
 * tournament layer between them. Each MatchList row names its own tournament through UniTouId and
 * UniTouName. It also adds the int fields IsLiveText, IsHotMatch, Ignore and Attention and a Url
 * string. Every getter here returns its field as stored, so any list or array may come back null.
 */
package com.ralrarix.soccermaster.bean;

import java.util.ArrayList;
import java.util.List;

public class NewLiveScoresBean {

    private int Code;

    private LiveScoresData Data;
    private String Msg;
    private String Stamp;

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public LiveScoresData getData() {
        return Data;
    }

    public void setData(LiveScoresData data) {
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
    public static class LiveScoresData {
        private String[] MatchDateList;
        /**
         * Declared as List, while the MatchList lists one level down are ArrayList, so the setters
         * accept different types at the two levels.
         */
        private List<DataList> DayMatches;

        public String[] getMatchDateList() {
            return MatchDateList;
        }

        public void setMatchDateList(String[] matchDateList) {
            MatchDateList = matchDateList;
        }

        public List<DataList> getDayMatches() {
            return DayMatches;
        }

        public void setDayMatches(List<DataList> dayMatches) {
            DayMatches = dayMatches;
        }
    }
    /**
     * One group of rows; its MatchTime is a plain string and is not compared with the MatchTime of
     * the rows it holds.
     */
    public static class DataList {
        private String MatchTime;
        private ArrayList<MatchList> MatchList;


        public String getMatchTime() {
            return MatchTime;
        }

        public void setMatchTime(String matchTime) {
            MatchTime = matchTime;
        }

        /**
         * No empty-list fallback here, unlike getMatchList in MyLiveScoresBean.TournamentList, so
         * check for null before iterating.
         */
        public ArrayList<MatchList> getMatchList() {
            return MatchList;
        }

        public void setMatchList(ArrayList<MatchList> matchList) {
            MatchList = matchList;
        }
    }

    /**
     * Carries its tournament on each row, so rows from different tournaments can share one
     * DataList; this class does no grouping by tournament.
     */
    public static class MatchList {
        private int UniTouId;
        private String UniTouName;

        private boolean IsCurrentRound;
        private int MatchId;
        private int HomeTeamId;
        private String HomeTeamName;
        private int AwatTeamId;
        private String AwayTeamName;
        private String MatchTime;
        private String MatchScore;

        /**
         * No initializer, so it starts at 0, the same value as STATE_PENDING; in
         * MyLiveScoresBean.MatchList the matching field starts at -1. Its accessors are spelled
         * getMatchInProgess and setMatchInProgess.
         */
        private int MatchInProgress;
        private String MatchStatus;
        private String HalfScore;
        private int HomeRedCards;
        private int AwayRedCards;
        private ArrayList<EventInfo> Events;


        /**
         * IsLiveText, IsHotMatch, Ignore and Attention are plain ints with no range checks; the
         * class only stores them.
         */
        private int IsLiveText;
        private int IsHotMatch;
        /**
         * Stored as an unchecked String; nothing here checks its format.
         */
        private String Url;
        private int Ignore;
        private int Attention;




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

        public boolean isCurrentRound() {
            return IsCurrentRound;
        }

        public void setIsCurrentRound(boolean isCurrentRound) {
            IsCurrentRound = isCurrentRound;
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

        public int getMatchInProgess() {
            return MatchInProgress;
        }

        public void setMatchInProgess(int matchInProgess) {
            MatchInProgress = matchInProgess;
        }

        public String getUrl() {
            return Url;
        }

        public void setUrl(String url) {
            Url = url;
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

        public ArrayList<EventInfo> getEvents() {
            return Events;
        }

        public void setEvents(ArrayList<EventInfo> events) {
            Events = events;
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

        public int getIgnore() {
            return Ignore;
        }

        public void setIgnore(int ignore) {
            Ignore = ignore;
        }

        public int getAttention() {
            return Attention;
        }

        public void setAttention(int attention) {
            Attention = attention;
        }
    }

    /**
     * Same 0, 1 and 2 values as in MyLiveScoresBean but defined separately, so changing one copy
     * does not change the other.
     */
    public static final int STATE_PENDING = 0;  // 比赛未开始
    public static final int STATE_RUNNING = 1;  // 比赛进行中
    public static final int STATE_ENDED   = 2;  // 比赛已结束
}
