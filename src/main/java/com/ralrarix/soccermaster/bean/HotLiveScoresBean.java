/*
 * Live-score response model in which Stamp, Code and Msg sit beside Data. Data holds hot matches,
 * an array of match date strings and per-day groups. Each DataList groups its day's matches by
 * TournamentList, and each tournament holds its MatchList entries. The STATE_ constants give three
 * match states the values 0, 1 and 2. Getters for the tournament and match lists fall back to an
 * empty list, so callers can loop without a null check; every other getter returns its field as
 * is.
 */
package com.ralrarix.soccermaster.bean;

import java.util.ArrayList;

public class HotLiveScoresBean{

	// 未开始
	public static final int STATE_PENDING = 0 ;
	// 正在进行
	public static final int STATE_RUNNING = 1 ;
	// 已结束
	public static final int STATE_ENDED = 2 ;
	
	/**
	 * Stamp is kept as a string; nothing here parses or compares it.
	 */
	private String Stamp;

	private int Code;

	private String Msg;

	private LiveScoresData Data;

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

	/**
	 * The nested classes here are static, unlike CustomBean's, so each can be built without an
	 * outer instance.
	 */
	public static class LiveScoresData {
		private ArrayList<HotList> HotMatches;

		/**
		 * The dates live apart from DayMatches, each of which has its own MatchDate; nothing here
		 * keeps the two in step.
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

		public ArrayList<HotList> getHotMatches() {
			return HotMatches;
		}

		public void setHotMatches(ArrayList<HotList> hotMatches) {
			HotMatches = hotMatches;
		}
	}

	public static class DataList {
		private ArrayList<TournamentList> TournamentList;

		/**
		 * Day label for this group, kept as an unparsed string.
		 */
		private String MatchDate;

		public String getMatchDate() {
			return MatchDate;
		}

		public void setMatchDate(String matchDate) {
			MatchDate = matchDate;
		}

		/**
		 * A null field yields a fresh empty list on each call, so adding to that result stores
		 * nothing here; use setTournamentList to attach a list.
		 */
		public ArrayList<TournamentList> getTournamentList() {
			return TournamentList == null ? new ArrayList<TournamentList>()
					: TournamentList;
		}

		public void setTournamentList(
				ArrayList<TournamentList> tournamentList) {
			TournamentList = tournamentList;
		}
	}

	public static class TournamentList {
		private int UniqueTournamentId;

		private String UniqueTournamentName;

		public String getUniqueTournamentName() {
			return UniqueTournamentName;
		}

		public void setUniqueTournamentName(String uniqueTournamentName) {
			UniqueTournamentName = uniqueTournamentName;
		}

		private ArrayList<MatchList> MatchList;

		public ArrayList<MatchList> getMatchList() {
			// Same fallback as getTournamentList: with a null field, each call returns a new,
			// detached empty list.
			return MatchList == null ? new ArrayList<MatchList>() : MatchList;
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
	 * Hot entries carry team ids but no team names, unlike MatchList.
	 */
	public static class HotList {
		private int MatchId;

		private int HomeTeamId;

		private int AwayTeamId;

		private String MatchTime;

		/**
		 * StatusCode is an int and MatchStatus is a separate string; this code ties neither to the
		 * STATE_ constants.
		 */
		private int StatusCode;

		private String MatchStatus;

		/**
		 * Has no initializer, so it reads 0 when never set, whereas MatchList starts at -1.
		 */
		private int MatchInProgess;

		private String MatchScore;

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

		public int getAwayTeamId() {
			return AwayTeamId;
		}

		public void setAwayTeamId(int awayTeamId) {
			AwayTeamId = awayTeamId;
		}

		public String getMatchTime() {
			return MatchTime;
		}

		public void setMatchTime(String matchTime) {
			MatchTime = matchTime;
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

		public String getMatchScore() {
			return MatchScore;
		}

		public void setMatchScore(String matchScore) {
			MatchScore = matchScore;
		}

	}
	
	
	public static class MatchList {
		private int MatchId;

		private int HomeTeamId;

		private String HomeTeamName;

		private String AwayTeamName;

		private int AwatTeamId;

		private String MatchTime;

		private String MatchScore;

		private int RoundNo;

		private boolean IsCurrentRound;

		private int StatusCode;

		private String MatchStatus;

		private String UniqueTournamentName;

		/**
		 * Starts at -1, so an entry whose value was never set differs from one set to 0.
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
