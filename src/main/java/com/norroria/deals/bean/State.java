package com.norroria.deals.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "state")
public class State implements Parcelable {

    /**
     * Local ORMLite row key; it is neither in the JSON nor parcelled.
     */
    @DatabaseField(generatedId = true)
    public int id;

    @SerializedName("name")
    @DatabaseField()
    public String name;

    public State() {
        // needed by ORMLite
    }

    /**
     * Must read fields in the same order writeToParcel writes them.
     */
    protected State(Parcel in) {
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    public static final Creator<State> CREATOR = new Creator<State>() {
        @Override
        public State createFromParcel(Parcel in) {
            return new State(in);
        }

        @Override
        public State[] newArray(int size) {
            return new State[size];
        }
    };
}
