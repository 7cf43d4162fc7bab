/*
 * Holds one category: Gson fills its slug from the API's JSON "slug", ORMLite keeps it as a row of
 * the category table, and only the slug is written to a Parcel when it is passed between Android
 * components.
 */
package com.norroria.deals.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "category")
public class Category implements Parcelable {

    /**
     * Local ORMLite row key; it is neither in the JSON nor parcelled.
     */
    @DatabaseField(generatedId = true)
    public int id;

    @SerializedName("slug")
    @DatabaseField()
    public String slug;

    public Category() {
        // needed by ORMLite
    }

    /**
     * Reads the one string that writeToParcel writes. The id is left at 0, so a copy rebuilt from
     * a Parcel has no local row key.
     */
    protected Category(Parcel in) {
        slug = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(slug);
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
