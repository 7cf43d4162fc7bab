/*
 * Holds one cover image path: Gson fills it from the API's JSON "path", ORMLite keeps it as a row
 * of the cover table, and only the path travels in a Parcel.
 */
package com.norroria.deals.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "cover")
public class Cover implements Parcelable {

    /**
     * Local ORMLite row key; it is neither in the JSON nor parcelled.
     */
    @DatabaseField(generatedId = true)
    public int id;

    @SerializedName("path")
    @DatabaseField()
    public String path;

    public Cover() {
        // needed by ORMLite
    }

    /**
     * Reads back the single string that writeToParcel writes. The id stays 0, so a parcelled copy
     * does not point at its stored row.
     */
    protected Cover(Parcel in) {
        path = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Creator<Cover> CREATOR = new Creator<Cover>() {
        @Override
        public Cover createFromParcel(Parcel in) {
            return new Cover(in);
        }

        @Override
        public Cover[] newArray(int size) {
            return new Cover[size];
        }
    };
}
