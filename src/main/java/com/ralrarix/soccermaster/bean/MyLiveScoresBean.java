/*
 * Models a live-scores response as a tree. LiveScoresData holds a date array and a list of
 * DataList days, each day lists TournamentList groups, each group lists MatchList rows, and each
 * row may carry EventInfo items. Code, Msg and Stamp sit beside Data at the top. The nested
 * classes are static, so they can be built without an outer instance. The tournament and match
 * list getters return a fresh empty list instead of null, while Data, DayMatches, MatchDateList
 * and Events are returned as stored and may be null.
 */
package com.ralrarix.soccermaster.bean;

import java.util.ArrayList;

public class MyLiveScoresBean {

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
        /**
         * Returned and stored by reference, so changes a caller makes to the array show up in the
         * bean; nothing in this class ties its entries to DayMatches by order or count.
         */
        private String[] MatchDateList;
        private ArrayList<DataList> DayMatches;

        public String[] getMatchDateList() {
            return MatchDateList;
        }

        public void setMatchDateList(String[] matchDateList) {
            MatchDateList = matchDateList;
        }

        public ArrayList<DataList> getDayMatches() {
            return DayMatches;
        }

        public void setDayMatches(ArrayList<DataList> dayMatches) {
            DayMatches = dayMatches;
        }
    }
    /**
     * One day's group; MatchDate is a plain string and is not checked against MatchDateList.
     */
    public static class DataList {
        private String MatchDate;
        private ArrayList<TournamentList> TournamentList;

        public String getMatchDate() {
            return MatchDate;
        }

        public void setMatchDate(String matchDate) {
            MatchDate = matchDate;
        }

        public ArrayList<TournamentList> getTournamentList() {
            // A null field yields a new empty ArrayList on every call, so callers can loop without
            // a null check, but adding to that result leaves the bean unchanged.
            return TournamentList==null?new ArrayList<>():TournamentList;
        }

        public void setTournamentList(ArrayList<TournamentList> tournamentList) {
            TournamentList = tournamentList;
        }
    }

    public static class TournamentList {
        private int UniqueTournamentId;
        private String UniqueTournamentName;
        private ArrayList<MatchList> MatchList;

        public String getUniqueTournamentName() {
            return UniqueTournamentName;
        }

        public void setUniqueTournamentName(String uniqueTournamentName) {
            UniqueTournamentName = uniqueTournamentName;
        }

        public ArrayList<MatchList> getMatchList() {
            // Same null handling as getTournamentList: the result can be iterated when the field
            // is unset, but additions to it are not kept.
            return MatchList==null?new ArrayList<>():MatchList;
        }

        public void setMatchList(ArrayList<MatchList> matchList) {
            MatchList = matchList;
        }

        public int getUniqueTournamentId() {
            return UniqueTournamentId;
        }

        public void setUniqueTournamentId(int uniqueTournamentId) {
            UniqueTournamentId = uniqueTournamentId;
        }
    }

    /**
     * One match row; it has its own UniqueTournamentName besides the one on its parent
     * TournamentList, and this class does not keep the two in step.
     */
    public static class MatchList {
        private String UniqueTournamentName;
        private int RoundNo;
        private int MatchId;
        private int HomeTeamId;
        private String HomeTeamName;
        private int AwatTeamId;
        private String AwayTeamName;
        private String MatchTime;
        private String MatchScore;
        private boolean IsCurrentRound;
        private int StatusCode;
        private String MatchStatus;
        /**
         * Starts at -1, which lies outside the 0–2 values of the STATE_ constants below, so a row
         * whose value was never set can be told apart from one set to STATE_PENDING.
         */
        private int MatchInProgess = -1;
        private String HalfScore;
        private int HomeRedCards;
        private int AwayRedCards;
        /**
         * Returned as stored by getEvents, with no empty-list fallback, so callers must check for
         * null.
         */
        private ArrayList<EventInfo> Events;


        public String getUniqueTournamentName() {
            return UniqueTournamentName;
        }

        public void setUniqueTournamentName(String uniqueTournamentName) {
            UniqueTournamentName = uniqueTournamentName;
        }

        public int getRoundNo() {
            return RoundNo;
        }

        public void setRoundNo(int roundNo) {
            RoundNo = roundNo;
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

        public boolean isCurrentRound() {
            return IsCurrentRound;
        }

        public void setIsCurrentRound(boolean isCurrentRound) {
            IsCurrentRound = isCurrentRound;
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
    }

    /**
     * Plain int values 0, 1 and 2; nothing in this class assigns them to a row or checks a row
     * against them.
     */
    public static final int STATE_PENDING = 0;  // 比赛未开始
    public static final int STATE_RUNNING = 1;  // 比赛进行中
    public static final int STATE_ENDED   = 2;  // 比赛已结束
}
