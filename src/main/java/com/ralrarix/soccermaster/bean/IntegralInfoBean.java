/*
 * Holds a standings response as a tree of plain Serializable objects. An envelope of Code, Msg and
 * Stamp carries a JsonData payload, which holds the overall table rows and a list of cup-round
 * entries. Each cup-round entry has its own table rows plus separate qualifier and knockout
 * MatchInfo lists. TeamIntegralInfo is the row type for both the overall table and each round's
 * table. Every method only stores or returns a field, and every list getter returns a new empty
 * ArrayList instead of null, so callers can loop without null checks.
 */
package com.ralrarix.soccermaster.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Top-level envelope: Code, Msg and Stamp are kept exactly as received, and getData has no
 * fallback, so Data can be null and must be checked before the lists are reached.
 */
public class IntegralInfoBean implements Serializable {
    private int Code;
    /**
     * JsonData is an inner (non-static) class, so each instance holds a hidden reference to an
     * enclosing IntegralInfoBean. Serializing a JsonData on its own therefore also writes that
     * outer bean, and code outside creates one with outer.new JsonData().
     */
    private JsonData Data;
    private String Msg;
    private String Stamp;

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
    }

    public JsonData getData() {
        return Data;
    }

    public void setData(JsonData data) {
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

    //积分结果
    public class JsonData implements Serializable {
        private int UniqueTournamentId;
        private String UniqueTournamentName;
        /**
         * A plain int with no constants defined here; nothing in this class ties its value to
         * whether CupIntegrals or TotalIntegrals is filled, so callers pick the list to show.
         */
        private int LeagueOrCup;
        private List<CupIntegralsInfo> CupIntegrals;
        private List<TeamIntegralInfo> TotalIntegrals;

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

        public List<CupIntegralsInfo> getCupIntegrals() {
            // The fallback is a fresh list, not a stored one: with CupIntegrals null, two calls
            // return two different empty lists, and anything added to them never reaches this
            // bean, so use setCupIntegrals to store data.
            return CupIntegrals == null ? new ArrayList<>() : CupIntegrals;
        }

        public void setCupIntegrals(List<CupIntegralsInfo> cupIntegrals) {
            CupIntegrals = cupIntegrals;
        }

        public List<TeamIntegralInfo> getTotalIntegrals() {
            // Same fallback as getCupIntegrals; an empty result cannot tell an unset table from
            // one sent with no rows.
            return TotalIntegrals == null ? new ArrayList<>() : TotalIntegrals;
        }

        public void setTotalIntegrals(List<TeamIntegralInfo> totalIntegrals) {
            TotalIntegrals = totalIntegrals;
        }
    }

    //杯赛积分结果
    public class CupIntegralsInfo implements Serializable {
        /**
         * One cup round: CupRoundName labels it, and its rows use the same TeamIntegralInfo type
         * as the overall table, so row-drawing code can serve both.
         */
        private String CupRoundName;
        private List<MatchInfo> QualifierMatches;
        private List<MatchInfo> KnockoutMatches;
        private List<TeamIntegralInfo> TotalIntegrals;
        /**
         * Starts false; nothing here sets it from whether TotalIntegrals has rows, so a round can
         * carry table rows while this flag stays false.
         */
        private boolean IsCupGroupStage;

        public boolean isCupGroupStage() {
            return IsCupGroupStage;
        }

        public void setIsCupGroupStage(boolean isCupGroupStage) {
            IsCupGroupStage = isCupGroupStage;
        }

        public List<TeamIntegralInfo> getTotalIntegrals() {
            return TotalIntegrals == null ? new ArrayList<>() : TotalIntegrals;
        }

        public void setTotalIntegrals(List<TeamIntegralInfo> totalIntegrals) {
            TotalIntegrals = totalIntegrals;
        }

        public String getCupRoundName() {
            return CupRoundName;
        }

        public void setCupRoundName(String cupRoundName) {
            CupRoundName = cupRoundName;
        }

        public List<MatchInfo> getQualifierMatches() {
            // Both match-list getters use the same null-to-empty fallback as the table getters.
            return QualifierMatches == null ? new ArrayList<>() : QualifierMatches;
        }

        public void setQualifierMatches(List<MatchInfo> qualifierMatches) {
            QualifierMatches = qualifierMatches;
        }

        public List<MatchInfo> getKnockoutMatches() {
            return KnockoutMatches == null ? new ArrayList<>() : KnockoutMatches;
        }

        public void setKnockoutMatches(List<MatchInfo> knockoutMatches) {
            KnockoutMatches = knockoutMatches;
        }
    }

    //赛事信息
    public class MatchInfo implements Serializable {

        /**
         * CupRoundNo is a number kept beside the round's CupRoundName string in CupIntegralsInfo;
         * nothing here checks that the two agree.
         */
        private int CupRoundNo;
        private int MatchId;
        /**
         * MatchScore and MatchTime are raw strings with no parsing or format check, so any split
         * into home and away goals is left to callers.
         */
        private String MatchScore;
        private String MatchTime;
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

    //球队积分信息
    public class TeamIntegralInfo implements Serializable {
        /**
         * One table row. The totals are independent ints: nothing computes MatchesTotal or
         * PointsTotal. A row with 5 wins, 2 draws and 1 loss shows 8 matches only if 8 was
         * supplied.
         */
        private int TeamId;
        private int LossTotal;
        private int DrawTotal;
        private int WinTotal;
        private int MatchesTotal;
        private int PointsTotal;
        /**
         * Position is stored on each row; the order of a TotalIntegrals list is not sorted by it
         * here.
         */
        private int PositionTotal;
        private String ColorCode;
        private String TeamName;
        private int PromotionType;
        private String PromotionName;

        public int getTeamId() {
            return TeamId;
        }

        public void setTeamId(int teamId) {
            TeamId = teamId;
        }

        public int getLossTotal() {
            return LossTotal;
        }

        public void setLossTotal(int lossTotal) {
            LossTotal = lossTotal;
        }

        public int getDrawTotal() {
            return DrawTotal;
        }

        public void setDrawTotal(int drawTotal) {
            DrawTotal = drawTotal;
        }

        public int getWinTotal() {
            return WinTotal;
        }

        public void setWinTotal(int winTotal) {
            WinTotal = winTotal;
        }

        public int getMatchesTotal() {
            return MatchesTotal;
        }

        public void setMatchesTotal(int matchesTotal) {
            MatchesTotal = matchesTotal;
        }

        public int getPointsTotal() {
            return PointsTotal;
        }

        public void setPointsTotal(int pointsTotal) {
            PointsTotal = pointsTotal;
        }

        public int getPositionTotal() {
            return PositionTotal;
        }

        public void setPositionTotal(int positionTotal) {
            PositionTotal = positionTotal;
        }

        public String getColorCode() {
            return ColorCode;
        }

        public void setColorCode(String colorCode) {
            ColorCode = colorCode;
        }

        public String getTeamName() {
            return TeamName;
        }

        public void setTeamName(String teamName) {
            TeamName = teamName;
        }

        public int getPromotionType() {
            return PromotionType;
        }

        public void setPromotionType(int promotionType) {
            PromotionType = promotionType;
        }

        public String getPromotionName() {
            return PromotionName;
        }

        public void setPromotionName(String promotionName) {
            PromotionName = promotionName;
        }
    }

}
