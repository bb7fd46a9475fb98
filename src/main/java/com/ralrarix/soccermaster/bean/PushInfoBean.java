/*
 * Holds a push-notification response: an envelope of Code, Msg and Stamp around a list of PushInfo
 * items. Each item describes one match event with its ids, numeric type codes, side, team and
 * player names, text and match state. PushInfo is a static nested class, so it can be created and
 * passed around without a PushInfoBean. Every member is a plain field with a getter and setter,
 * and nothing checks or converts the values.
 */
package com.ralrarix.soccermaster.bean;

import java.util.List;

public class PushInfoBean {

    private int Code;
    private String Msg;
    private String Stamp;
    private List<PushInfo> Data;

    public static class PushInfo {

        /**
         * MatchId is a long here, while matchid in RingStateBean and MatchID in
         * TodayMatchOddsInfoBean are int. Comparisons must widen those int values rather than
         * narrow this one.
         */
        private long MatchId;
        private int EventId;
        /**
         * PushType, EventType and HomeOrAway are raw int codes, and this class defines no
         * constants for them.
         */
        private int PushType;
        private int EventType;
        private int HomeOrAway;
        private String TeamName;
        private String PlayerName;
        /**
         * Time, StartTime, MatchStatus and Score are kept as unparsed strings, so any ordering or
         * arithmetic on them needs parsing by the caller.
         */
        private String Time;
        private String TextContent;
        private String StartTime;
        private String MatchStatus;
        private String Score;

        public long getMatchId() {
            return MatchId;
        }

        public void setMatchId(long MatchId) {
            this.MatchId = MatchId;
        }

        public int getEventId() {
            return EventId;
        }

        public void setEventId(int EventId) {
            this.EventId = EventId;
        }

        public int getPushType() {
            return PushType;
        }

        public void setPushType(int PushType) {
            this.PushType = PushType;
        }

        public int getEventType() {
            return EventType;
        }

        public void setEventType(int EventType) {
            this.EventType = EventType;
        }

        public int getHomeOrAway() {
            return HomeOrAway;
        }

        public void setHomeOrAway(int HomeOrAway) {
            this.HomeOrAway = HomeOrAway;
        }

        public String getTeamName() {
            return TeamName;
        }

        public void setTeamName(String TeamName) {
            this.TeamName = TeamName;
        }

        public String getPlayerName() {
            return PlayerName;
        }

        public void setPlayerName(String PlayerName) {
            this.PlayerName = PlayerName;
        }

        public String getTime() {
            return Time;
        }

        public void setTime(String Time) {
            this.Time = Time;
        }

        public String getTextContent() {
            return TextContent;
        }

        public void setTextContent(String TextContent) {
            this.TextContent = TextContent;
        }

        public String getStartTime() {
            return StartTime;
        }

        public void setStartTime(String StartTime) {
            this.StartTime = StartTime;
        }

        public String getMatchStatus() {
            return MatchStatus;
        }

        public void setMatchStatus(String MatchStatus) {
            this.MatchStatus = MatchStatus;
        }

        public String getScore() {
            return Score;
        }

        public void setScore(String Score) {
            this.Score = Score;
        }
    }

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public List<PushInfo> getData() {
        return Data;
    }

    public void setData(List<PushInfo> Data) {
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
