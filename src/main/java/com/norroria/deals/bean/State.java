package com.norroria.deals.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The deal's state in the API. Nothing of it is read: only its row is kept.
 */
@DatabaseTable(tableName = "state")
public class State implements Parcelable {

    /**
     * Local ORMLite row key; it is neither in the JSON nor parcelled.
     */
    @DatabaseField(generatedId = true)
    public int id;

    public State() {
        // needed by ORMLite
    }

    protected State(Parcel in) {
        // nothing of it is parcelled
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // nothing of it is parcelled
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
