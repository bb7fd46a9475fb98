/*
 * Read-only record of one match event: its type code, its minute as a string and its team name.
 */
package com.ralrarix.soccermaster.bean;

/**
 * 比赛事件(进球等), 比分列表的 Events 中的一项
 */
public class EventInfo {

    /**
     * 事件类型, 3 为进球
     */
    private int EventType;
    /**
     * 事件发生的分钟
     */
    private String Time;
    /**
     * 事件所属球队名
     */
    private String TeamName;

    public int getEventType() {
        return EventType;
    }

    /**
     * Kept as a string, so callers must parse it before comparing minutes.
     */
    public String getTime() {
        return Time;
    }

    public String getTeamName() {
        return TeamName;
    }
}
