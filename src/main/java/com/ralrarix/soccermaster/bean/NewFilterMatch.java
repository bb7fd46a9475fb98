/*
 * Describes a tournament entry in a filter list, with an id, a name, a selected flag and a count,
 * and can be passed between Android components as a Parcelable. The Parcel constructor reads the
 * fields back in exactly the order writeToParcel writes them.
 */
package com.ralrarix.soccermaster.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class NewFilterMatch implements Parcelable {

     /**
      * Android reads this static CREATOR field to rebuild instances from a Parcel;
      * createFromParcel hands the work to the Parcel constructor.
      */
     public static final Parcelable.Creator<NewFilterMatch>CREATOR=new Creator<NewFilterMatch>(){
         @Override
         public NewFilterMatch createFromParcel(Parcel source) {
             return new NewFilterMatch(source);
         }

         @Override
         public NewFilterMatch[] newArray(int size) {
             return new NewFilterMatch[size];
         }
     };
     private int UniTouId;
    private String UniTouName;
    private boolean isSelected;
    private int count;

    public int getUniTouId() {
        return UniTouId;
    }

    public void setUniTouId(int uniTouId) {
        UniTouId = uniTouId;
    }

    public String getUniTouName() {
        return UniTouName;
    }

    public void setUniTouName(String uniTouName) {
        UniTouName = uniTouName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * New entries start selected with a count of 1; the class has no no-argument constructor.
     */
    public NewFilterMatch(int id, String name){
        this.UniTouId=id;
        this.UniTouName=name;
        this.isSelected = true;
        count = 1;
     }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Reads an int, a string, a byte and an int; changing the order here or in writeToParcel
     * without the other shifts every later value.
     */
    public NewFilterMatch(Parcel source){
         UniTouId=source.readInt();
         UniTouName=source.readString();
         // The boolean travels as one byte: writeToParcel writes true as 1, and any non-zero byte
         // reads back as true, so 1 gives true and 0 gives false.
         isSelected=source.readByte() != 0;
         count = source.readInt();
     }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no special objects such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
         dest.writeInt(UniTouId);
         dest.writeString(UniTouName);
        dest.writeByte((byte)(isSelected?1:0));
        dest.writeInt(count);
     }

}
