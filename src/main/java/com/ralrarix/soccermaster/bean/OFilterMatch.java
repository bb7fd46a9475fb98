/*
 * Holds one selectable odds-filter entry, made of a match count, a selected flag and a LastWin
 * value. It is Parcelable so it can pass between Android components. writeToParcel and the Parcel
 * constructor must handle the same three values in the same order.
 */
package com.ralrarix.soccermaster.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description：OFilterMatch
 */

public class OFilterMatch implements Parcelable {

    private int matches;
    private boolean isSelected;
    private int LastWin;

    public int getMatches() {
        return matches;
    }

    public void setMatches(int matches) {
        this.matches = matches;
    }

    public int getLastWin() {
        return LastWin;
    }

    public void setLastWin(int lastWin) {
        LastWin = lastWin;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * A new entry starts with matches at 1 and selected, and takes LastWin from the argument. For
     * example, new OFilterMatch(3) gives matches 1, selected true and LastWin 3.
     */
    public OFilterMatch(int odds_win) {
        this.matches = 1;
        this.isSelected = true;
        LastWin = odds_win;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.matches);
        // The boolean is written as one byte, 1 or 0, and is read back as true for any non-zero
        // byte.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.LastWin);
    }

    public OFilterMatch(Parcel in) {
        this.matches = in.readInt();
        this.isSelected = in.readByte() != 0;
        this.LastWin = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field to rebuild entries, and arrays of them, from a
     * Parcel.
     */
    public static final Parcelable.Creator<OFilterMatch> CREATOR = new Parcelable.Creator<OFilterMatch>() {
        @Override
        public OFilterMatch createFromParcel(Parcel source) {
            return new OFilterMatch(source);
        }

        @Override
        public OFilterMatch[] newArray(int size) {
            return new OFilterMatch[size];
        }
    };
}
