/*
 * Holds a live-score response as a four-level tree. LiveScoresData carries an array of date
 * strings and a list of DataList days; each day lists TournamentList groups, and each group lists
 * MatchList fixtures. Callers go from getData through getDayMatches and getTournamentList to
 * getMatchList. getData and getDayMatches can return null, while the two lower getters return a
 * new empty list, so only the first two steps need checks. The nested classes are static and can
 * be created on their own.
 */
package com.ralrarix.soccermaster.bean;

import java.util.ArrayList;
import java.util.List;

public class LiveScoresBean {
    /**
     * STATE_PENDING shares the value 0 with Java's int default, so these constants alone cannot
     * tell a pending value from one that was never set.
     */
    public static final int STATE_PENDING = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_ENDED = 2;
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
        private List<DataList> DayMatches;
        /**
         * MatchDateList is separate from the days; nothing keeps it in step with the MatchDate of
         * each DayMatches entry.
         */
        private String[] MatchDateList;

        public String[] getMatchDateList() {
            // Returns the stored array itself, so element writes through it change this bean.
            return MatchDateList;
        }

        public void setMatchDateList(String[] matchDateList) {
            MatchDateList = matchDateList;
        }

        public List<DataList> getDayMatches() {
            // Has no null fallback, unlike the lists below it, so check the result before
            // iterating.
            return DayMatches;
        }

        public void setDayMatches(List<DataList> dayMatches) {
            DayMatches = dayMatches;
        }
    }

    public static class DataList {
        private String MatchDate;
        /**
         * The field has the same name as the nested class TournamentList; Java keeps field and
         * type names apart, so the type still resolves in spots such as ArrayList<TournamentList>.
         */
        private ArrayList<TournamentList> TournamentList;

        public String getMatchDate() {
            return MatchDate;
        }

        public void setMatchDate(String matchDate) {
            MatchDate = matchDate;
        }

        public ArrayList<TournamentList> getTournamentList() {
            // When the field is unset, a fresh empty list is returned, so adding to it changes
            // nothing here until setTournamentList stores a list.
            return TournamentList == null ? new ArrayList<>() : TournamentList;
        }

        public void setTournamentList(ArrayList<TournamentList> tournamentList) {
            TournamentList = tournamentList;
        }

    }

    public static class TournamentList {
        /**
         * The group carries a tournament id and name, while each MatchList has its own
         * UniqueTournamentName that nothing here compares with this one.
         */
        private int UniqueTournamentId;
        private String UniqueTournamentName;
        private ArrayList<MatchList> MatchList;

        public String getUniqueTournamentName() {
            return UniqueTournamentName;
        }

        public void setUniqueTournamentName(String uniqueTournamentName) {
            UniqueTournamentName = uniqueTournamentName;
        }

        /**
         * The fully qualified return type names the nested MatchList class, the same type as the
         * field, and the null fallback works as in getTournamentList.
         */
        public ArrayList<com.ralrarix.soccermaster.bean.LiveScoresBean.MatchList> getMatchList() {
            return MatchList == null ? new ArrayList<>() : MatchList;
        }

        public void setMatchList(ArrayList<com.ralrarix.soccermaster.bean.LiveScoresBean.MatchList> matchList) {
            MatchList = matchList;
        }

        public int getUniqueTournamentId() {
            return UniqueTournamentId;
        }

        public void setUniqueTournamentId(int uniqueTournamentId) {
            UniqueTournamentId = uniqueTournamentId;
        }
    }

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
        /**
         * StatusCode and MatchStatus are stored separately, and neither is derived from the other
         * here.
         */
        private int StatusCode;
        private String MatchStatus;
        /**
         * Starts at -1 instead of Java's default 0, so a MatchList whose value was never set reads
         * -1, which differs from each of the STATE_ values 0, 1 and 2.
         */
        private int MatchInProgess = -1;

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
    }

}
