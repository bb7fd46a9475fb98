/*
 * Models one handicap line in the odds filter as a name with a count and a selection flag. It is
 * Parcelable, so lists of lines can be passed through Intents or Bundles. writeToParcel and the
 * Parcel constructor must stay in step field by field, and CREATOR is the static field Android
 * uses to rebuild instances.
 */
package com.ralrarix.soccermaster.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description：YFilterMatch, one handicap line of the 亚 odds filter
 */

public class YFilterMatch implements Parcelable {

    private String name;
    private int count;
    private boolean isSelected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    /**
     * Plain setter; raising the count when a name repeats is up to callers.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * New entries start selected with count = 1.
     */
    public YFilterMatch(String name) {
        this.name = name;
        this.count = 1;
        this.isSelected = true;
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in this same order: name, count, isSelected.
        dest.writeString(this.name);
        dest.writeInt(this.count);
        // The boolean travels as one byte: 1 for true, 0 for false.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    public YFilterMatch(Parcel in) {
        this.name = in.readString();
        this.count = in.readInt();
        // Any nonzero byte reads back as true, which matches the 1 written above.
        this.isSelected = in.readByte() != 0;
    }

    public static final Parcelable.Creator<YFilterMatch> CREATOR = new Parcelable.Creator<YFilterMatch>() {
        @Override
        public YFilterMatch createFromParcel(Parcel source) {
            return new YFilterMatch(source);
        }

        @Override
        public YFilterMatch[] newArray(int size) {
            // Returns an array of nulls of the given size, which Parcel uses when reading typed
            // arrays.
            return new YFilterMatch[size];
        }
    };
}
