/*
 * Model whose Data holds two lists. One holds matches, each an id and a name; the other holds
 * teams, which inherit id and name from MatchData and add nids and uids strings. The nested
 * classes are inner, not static, so building one in code needs an enclosing CustomBean instance,
 * as in bean.new MatchData().
 */
package com.ralrarix.soccermaster.bean;

import java.util.List;

/**
 * 全局关注数据对象
 *
 */
public class CustomBean extends BaseBean{

	private CustomData Data;

	public CustomData getData() {
		return Data;
	}

	public void setData(CustomData data) {
		Data = data;
	}
	
	public class CustomData{
			
		private List<MatchData> matcheInfo;
		
		private List<TeamData> teamInfo;

		public List<MatchData> getMatcheInfo() {
			return matcheInfo;
		}

		public void setMatcheInfo(List<MatchData> matcheInfo) {
			this.matcheInfo = matcheInfo;
		}

		public List<TeamData> getTeamInfo() {
			return teamInfo;
		}

		public void setTeamInfo(List<TeamData> teamInfo) {
			this.teamInfo = teamInfo;
		}
	}
	
	public class MatchData{
		private int id;
		private String name;
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		
		
	}
	
	public class TeamData extends MatchData{
		
		private String nids;
		
		private String uids;

		public String getNids() {
			return nids;
		}

		public void setNids(String nids) {
			this.nids = nids;
		}

		public String getUids() {
			return uids;
		}

		public void setUids(String uids) {
			this.uids = uids;
		}
	}
	
}
