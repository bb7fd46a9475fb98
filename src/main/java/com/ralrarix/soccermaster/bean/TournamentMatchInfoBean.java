/*
 * Holds a tournament schedule response: an envelope with a numeric code, stamp and message wraps
 * one TournamentMatchInfo, which carries league rounds (MatchesInfo, numbered by RoundNo) or cup
 * rounds (CupMatchesInfo, named by CupRoundName), and both kinds of round hold lists of MatchInfo
 * fixtures. The nested types are non-static inner classes, so each instance keeps a reference to
 * an enclosing TournamentMatchInfoBean. List getters never return null: when a list field is unset
 * they return a new empty ArrayList that callers can iterate directly.
 */
package com.ralrarix.soccermaster.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 联赛杯赛赛程
 *
 */
public class TournamentMatchInfoBean implements Serializable {

    private int Code;
    private String Stamp;
    private String Msg;
    /**
     * Payload of the response, null until set, because getData does no null substitution.
     */
    private TournamentMatchInfo Data;

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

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

    public TournamentMatchInfo getData() {
        return Data;
    }

    public void setData(TournamentMatchInfo data) {
        Data = data;
    }

    public class TournamentMatchInfo implements Serializable {
        private int UniqueTournamentId;
        private String UniqueTournamentName;
        /**
         * Kept as a raw int; this class gives no meaning to its values and does not check them
         * against which of LeagueMatches or CupMatches is filled.
         */
        private int LeagueOrCup;
        private List<MatchesInfo> LeagueMatches;
        private List<CupMatchesInfo> CupMatches;

        public int getUniqueTournamentId() {
            return UniqueTournamentId;
        }

        public void setUniqueTournamentId(int uniqueTournamentId) {
            UniqueTournamentId = uniqueTournamentId;
        }

        public String getUniqueTournamentName() {
            return UniqueTournamentName;
        }

        public void setUniqueTournamentName(String uniqueTournamentName) {
            UniqueTournamentName = uniqueTournamentName;
        }

        public int getLeagueOrCup() {
            return LeagueOrCup;
        }

        public void setLeagueOrCup(int leagueOrCup) {
            LeagueOrCup = leagueOrCup;
        }

        public List<MatchesInfo> getLeagueMatches() {
            // The empty list returned for a null field is a fresh object on each call and is not
            // stored, so adding to it leaves the bean unchanged; call setLeagueMatches to attach a
            // list.
            return LeagueMatches == null ? new ArrayList<MatchesInfo>() : LeagueMatches;
        }

        public void setLeagueMatches(List<MatchesInfo> leagueMatches) {
            LeagueMatches = leagueMatches;
        }

        public List<CupMatchesInfo> getCupMatches() {
            // Same null handling as getLeagueMatches: a throwaway empty list, never null.
            return CupMatches == null ? new ArrayList<CupMatchesInfo>() : CupMatches;
        }

        public void setCupMatches(List<CupMatchesInfo> cupMatches) {
            CupMatches = cupMatches;
        }
    }

    /**
     * One league round: its number, whether it is the current round, and its fixtures.
     */
    public class MatchesInfo implements Serializable {
        private boolean IsCurrentRound;
        private int RoundNo;
        private List<MatchInfo> RoundMatches;

        public int getRoundNo() {
            return RoundNo;
        }

        public void setRoundNo(int roundNo) {
            RoundNo = roundNo;
        }

        public boolean isCurrentRound() {
            return IsCurrentRound;
        }

        public void setIsCurrentRound(boolean isCurrentRound) {
            IsCurrentRound = isCurrentRound;
        }

        public List<MatchInfo> getRoundMatches() {
            // Null-safe like the other list getters, so an unset round yields an empty list that
            // is not saved.
            return RoundMatches == null ? new ArrayList<MatchInfo>() : RoundMatches;
        }

        public void setRoundMatches(List<MatchInfo> roundMatches) {
            RoundMatches = roundMatches;
        }
    }

    /**
     * One cup round, identified by a name string instead of a round number.
     */
    public class CupMatchesInfo implements Serializable {
        private String CupRoundName;
        private boolean IsCurrentRound;
        private List<MatchInfo> RoundMatches;

        public String getCupRoundName() {
            return CupRoundName;
        }

        public void setCupRoundName(String cupRoundName) {
            CupRoundName = cupRoundName;
        }

        public boolean isCurrentRound() {
            return IsCurrentRound;
        }

        public void setIsCurrentRound(boolean isCurrentRound) {
            IsCurrentRound = isCurrentRound;
        }

        public List<MatchInfo> getRoundMatches() {
            return RoundMatches == null ? new ArrayList<MatchInfo>() : RoundMatches;
        }

        public void setRoundMatches(List<MatchInfo> roundMatches) {
            RoundMatches = roundMatches;
        }
    }

    /**
     * A single fixture shared by league and cup rounds; each team is identified by an int id with
     * a display name alongside, and score and time are kept as unparsed strings.
     */
    public class MatchInfo implements Serializable {
        private int MatchId;
        private String MatchScore;
        private String MatchTime;
        /**
         * Cup round number for this fixture; nothing here ties it to the enclosing
         * CupMatchesInfo's CupRoundName.
         */
        private int CupRoundNo;
        private String AwayTeamName;
        private int AwayTeamId;
        private String HomeTeamName;
        private int HomeTeamId;

        public int getCupRoundNo() {
            return CupRoundNo;
        }

        public void setCupRoundNo(int cupRoundNo) {
            CupRoundNo = cupRoundNo;
        }

        public int getMatchId() {
            return MatchId;
        }

        public void setMatchId(int matchId) {
            MatchId = matchId;
        }

        public String getMatchScore() {
            return MatchScore;
        }

        public void setMatchScore(String matchScore) {
            MatchScore = matchScore;
        }

        public String getMatchTime() {
            return MatchTime;
        }

        public void setMatchTime(String matchTime) {
            MatchTime = matchTime;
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
    }
}
