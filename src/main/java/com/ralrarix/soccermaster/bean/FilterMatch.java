/*
 * Parcelable tournament filter entry made of an id, a name and a selected flag. writeToParcel and
 * the Parcel constructor must keep the same field order (int, then string, then one byte for the
 * flag), because CREATOR rebuilds objects by reading in sequence.
 */
package com.ralrarix.soccermaster.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterMatch implements Parcelable {

	private int UniqueTournamentId;

	private String UniqueTournamentName;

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

	public boolean isSelected() {
		return isSelected;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * Entries made this way start selected.
	 */
	public FilterMatch(int id, String name) {
		this.UniqueTournamentId = id;
		this.UniqueTournamentName = name;
		this.isSelected = true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(UniqueTournamentId);
		dest.writeString(UniqueTournamentName);
		// The flag travels as one byte, true as 1 and false as 0, and reading treats any non-zero
		// byte as true.
		dest.writeByte((byte) (isSelected ? 1 : 0));
	}

	public FilterMatch(Parcel source) {
		this.UniqueTournamentId = source.readInt();
		this.UniqueTournamentName = source.readString();
		this.isSelected = source.readByte() != 0;

	}

	public static final Creator<FilterMatch> CREATOR = new Creator<FilterMatch>() {
		@Override
		public FilterMatch createFromParcel(Parcel source) {

			return new FilterMatch(source);
		}

		@Override
		public FilterMatch[] newArray(int size) {
			return new FilterMatch[size];
		}
	};
}
