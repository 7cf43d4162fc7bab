/*
 * Holds the average value from the JSON field average and lets it travel between Android
 * components as a Parcelable made of that one string.
 */
package com.norroria.deals.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "specialised_press")
public class SpecialisedPress implements Parcelable {

    @SerializedName("average")
    public String average;

    public SpecialisedPress() {
    }

    /**
     * Reads back the single string writeToParcel wrote; adding a field means changing both methods
     * in the same order.
     */
    protected SpecialisedPress(Parcel in) {
        average = in.readString();
    }

    public static final Creator<SpecialisedPress> CREATOR = new Creator<SpecialisedPress>() {
        @Override
        public SpecialisedPress createFromParcel(Parcel in) {
            return new SpecialisedPress(in);
        }

        @Override
        public SpecialisedPress[] newArray(int size) {
            return new SpecialisedPress[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(average);
    }
}
