/*
 * Holds one tournament entry for an odds filter: its id, its name, whether it is Jc, and whether
 * it is selected. It is Parcelable so it can pass between Android components. The id, name and
 * IsJc fields share their names and types with those in TodayMatchOddsInfoBean.MatchOddsInfo.
 */
package com.ralrarix.soccermaster.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description：OddsFilterMatch
 */

public class OddsFilterMatch implements Parcelable {

    private int UniqueTournamentId;
    private String UniqueTournamentName;
    private boolean IsJc;
    private boolean isSelected;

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

    public boolean isJc() {
        return IsJc;
    }

    public void setIsJc(boolean isJc) {
        IsJc = isJc;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Every new entry starts selected, whatever arguments are passed.
     */
    public OddsFilterMatch(int UniqueTournamentId, String UniqueTournamentName, boolean IsJc) {
        this.UniqueTournamentId = UniqueTournamentId;
        this.UniqueTournamentName = UniqueTournamentName;
        this.isSelected = true;
        this.IsJc = IsJc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is id, name, isSelected, IsJc, which differs from the order the fields
        // are declared in. The Parcel constructor must read in exactly this order, or the two
        // booleans trade places.
        dest.writeInt(this.UniqueTournamentId);
        // writeString accepts null and readString returns it as null, so a null name survives the
        // round trip.
        dest.writeString(this.UniqueTournamentName);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.IsJc ? (byte) 1 : (byte) 0);
    }

    public OddsFilterMatch(Parcel in) {
        this.UniqueTournamentId = in.readInt();
        this.UniqueTournamentName = in.readString();
        this.isSelected = in.readByte() != 0;
        this.IsJc = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild entries, and arrays of them, from a
     * Parcel.
     */
    public static final Parcelable.Creator<OddsFilterMatch> CREATOR = new Parcelable.Creator<OddsFilterMatch>() {
        @Override
        public OddsFilterMatch createFromParcel(Parcel source) {
            return new OddsFilterMatch(source);
        }

        @Override
        public OddsFilterMatch[] newArray(int size) {
            return new OddsFilterMatch[size];
        }
    };
}
