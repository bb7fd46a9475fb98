/*
 * Holds the hot tournaments and hot teams shown on the customization search page, each exposed
 * through getters only.
 */
package com.ralrarix.soccermaster.bean;

import java.util.List;

/**
 * 定制搜索页的热门赛事与热门球队
 */
public class CustomHotBean extends BaseBean {

    private HotData Data;

    public HotData getData() {
        return Data;
    }

    public class HotData {
        private List<MatchInfo> matchinfo;
        private List<TeamInfo> teaminfo;

        public List<MatchInfo> getMatchinfo() {
            return matchinfo;
        }

        public List<TeamInfo> getTeaminfo() {
            return teaminfo;
        }
    }

    public class MatchInfo {
        private int id;
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Extends MatchInfo to reuse its id and name, and adds the two integer lists nids and uids.
     * Like the other nested types, it is an inner class needing an enclosing CustomHotBean.
     */
    public class TeamInfo extends MatchInfo {
        private List<Integer> nids;
        private List<Integer> uids;

        public List<Integer> getNids() {
            return nids;
        }

        public List<Integer> getUids() {
            return uids;
        }
    }
}
