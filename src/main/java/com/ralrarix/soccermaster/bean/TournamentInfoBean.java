/*
 * Holds a tournament list response: an envelope of Code, Msg and Stamp around TournamentInfo rows
 * of id, name and SortOrder. Both classes are Serializable. Because TournamentInfo is an inner
 * class, serializing a row also writes its enclosing bean.
 */
package com.ralrarix.soccermaster.bean;

import java.io.Serializable;
import java.util.List;

public class TournamentInfoBean implements Serializable{

    private int Code;
    private String Msg;
    private String Stamp;
    private List<TournamentInfo> Data;

    public int getCode() {
        return Code;
    }

    public void setCode(int Code) {
        this.Code = Code;
    }

    public List<TournamentInfo> getData() {
        return Data;
    }

    public void setData(List<TournamentInfo> Data) {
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

    public class TournamentInfo implements Serializable {

        /**
         * These fields have package access, so other classes in this package can read or write
         * them directly without the accessors. The id is a long here, unlike the int tournament
         * ids in OddsFilterMatch and TodayMatchOddsInfoBean.
         */
        long UniqueTournamentId;
        String UniqueTournamentName;
        int SortOrder;

        public long getUniqueTournamentId() {
            return UniqueTournamentId;
        }

        public void setUniqueTournamentId(long UniqueTournamentId) {
            this.UniqueTournamentId = UniqueTournamentId;
        }

        public int getSortOrder() {
            return SortOrder;
        }

        public void setSortOrder(int SortOrder) {
            this.SortOrder = SortOrder;
        }

        public String getUniqueTournamentName() {
            return UniqueTournamentName;
        }

        public void setUniqueTournamentName(String UniqueTournamentName) {
            this.UniqueTournamentName = UniqueTournamentName;
        }
    }
}
