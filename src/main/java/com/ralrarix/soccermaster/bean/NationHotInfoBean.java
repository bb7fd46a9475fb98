/*
 * Stores a response whose Data groups nations with their tournaments, plus hot tournaments and hot
 * teams. NationHotInfo holds three lists: one of NationTournamentInfo entries, one per nation, and
 * two of TourInfo. Each TourInfo holds a tournament id and name plus its TourTeamInfo teams.
 * TourInfo and TourTeamInfo also carry an int IsSelect that starts at 0 and changes only through
 * its setter, next to int flags for hot status.
 */
package com.ralrarix.soccermaster.bean;

import java.util.ArrayList;
import java.util.List;

public class NationHotInfoBean {


    private int Code;
    private String Msg;
    private String Stamp;
    private NationHotInfo Data;

    public int getCode() {
        return Code;
    }

    public void setCode(int code) {
        Code = code;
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

    public NationHotInfo getData() {
        return Data;
    }

    public void setData(NationHotInfo data) {
        Data = data;
    }

    /**
     * Unlike the other nested classes this one is not static, so an instance can only be made
     * through an enclosing NationHotInfoBean; its three list getters return the stored values,
     * possibly null.
     */
    public class NationHotInfo {
        private List<NationTournamentInfo> Nations;
        private List<TourInfo> HotTournaments;
        /**
         * Typed as TourInfo like HotTournaments, so the same tournament-with-teams shape serves
         * both lists.
         */
        private List<TourInfo> HotTeams;

        public List<NationTournamentInfo> getNations() {
            return Nations;
        }

        public void setNations(List<NationTournamentInfo> nations) {
            Nations = nations;
        }

        public List<TourInfo> getHotTournaments() {
            return HotTournaments;
        }

        public void setHotTournaments(List<TourInfo> hotTournaments) {
            HotTournaments = hotTournaments;
        }

        public List<TourInfo> getHotTeams() {
            return HotTeams;
        }

        public void setHotTeams(List<TourInfo> hotTeams) {
            HotTeams = hotTeams;
        }
    }


    public static class TourInfo {
        private int UniTouId;
        private String UniTouName;
        private List<TourTeamInfo> Teams;
        private int IsHotTournament;

        /**
         * Int flag set to 0 by the field initializer; the class gives no meaning to any other
         * value.
         */
        private int IsSelect = 0;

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

        public List<TourTeamInfo> getTeams() {
            // A null Teams becomes a new empty list on each call, so entries added to it are lost
            // unless passed to setTeams.
            return Teams==null?new ArrayList<>():Teams;
        }

        public void setTeams(List<TourTeamInfo> teams) {
            Teams = teams;
        }

        public int getIsHotTournament() {
            return IsHotTournament;
        }

        public void setIsHotTournament(int isHotTournament) {
            IsHotTournament = isHotTournament;
        }

        public int getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(int isSelect) {
            IsSelect = isSelect;
        }
    }

    public static class TourTeamInfo {
        private int TeamId;
        private String TeamName;
        private int IsHotTeam;
        /**
         * ExtTour and ExtNation are lists of Integer values returned as stored, with no null
         * fallback.
         */
        private List<Integer> ExtTour;
        private List<Integer> ExtNation;

        private int IsSelect = 0;


        public int getTeamId() {
            return TeamId;
        }

        public void setTeamId(int teamId) {
            TeamId = teamId;
        }

        public String getTeamName() {
            return TeamName;
        }

        public void setTeamName(String teamName) {
            TeamName = teamName;
        }

        public int getIsHotTeam() {
            return IsHotTeam;
        }

        public void setIsHotTeam(int isHotTeam) {
            IsHotTeam = isHotTeam;
        }

        public List<Integer> getExtNation() {
            return ExtNation;
        }

        public void setExtNation(List<Integer> extNation) {
            ExtNation = extNation;
        }

        public List<Integer> getExtTour() {
            return ExtTour;
        }

        public void setExtTour(List<Integer> extTour) {
            ExtTour = extTour;
        }

        public int getIsSelect() {
            return IsSelect;
        }

        public void setIsSelect(int isSelect) {
            IsSelect = isSelect;
        }
    }


    public static class NationTournamentInfo {
        private int NationId;
        private String NationName;
        /**
         * Pre-filled with an empty ArrayList, so getTournaments is non-null for a constructed
         * instance unless setTournaments(null) is called.
         */
        private List<TourInfo> Tournaments =new ArrayList<>();
        /**
         * Lower-case name, unlike its neighbours; it starts at 0 and changes only through
         * setDefaultCount.
         */
        private int defaultCount =0;

        public int getDefaultCount() {
            return defaultCount;
        }

        public void setDefaultCount(int defaultCount) {
            this.defaultCount = defaultCount;
        }

        public int getNationId() {
            return NationId;
        }

        public void setNationId(int nationId) {
            NationId = nationId;
        }

        public String getNationName() {
            return NationName;
        }

        public void setNationName(String nationName) {
            NationName = nationName;
        }

        public List<TourInfo> getTournaments() {
            return Tournaments;
        }

        public void setTournaments(List<TourInfo> tournaments) {
            Tournaments = tournaments;
        }
    }
}
