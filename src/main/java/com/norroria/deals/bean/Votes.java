/*
 * Holds a vote count pair: Gson fills ups and downs from the API's JSON, ORMLite stores them as a
 * row of the votes table, and both counts are carried in a Parcel.
 */
package com.norroria.deals.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "votes")
public class Votes implements Parcelable {

    /**
     * Local ORMLite row key; it is neither in the JSON nor parcelled.
     */
    @DatabaseField(generatedId = true)
    public int id;

    @SerializedName("ups")
    @DatabaseField()
    public int ups;

    @SerializedName("downs")
    @DatabaseField()
    public int downs;

    public Votes() {
        // needed by ORMLite
    }

    /**
     * Reads ups and then downs, the same order writeToParcel writes them. Reading them in the
     * other order would swap the two counts. The id stays 0.
     */
    protected Votes(Parcel in) {
        ups = in.readInt();
        downs = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order has to match the Parcel constructor. For example, ups 5 and downs 2 are read
        // back as 5 and 2.
        dest.writeInt(ups);
        dest.writeInt(downs);
    }

    public static final Creator<Votes> CREATOR = new Creator<Votes>() {
        @Override
        public Votes createFromParcel(Parcel in) {
            return new Votes(in);
        }

        @Override
        public Votes[] newArray(int size) {
            return new Votes[size];
        }
    };
}
