/*
 * A deal's product. It is read from the API's JSON through Gson, stored as a row by ORMLite, and
 * passed between screens as a Parcelable. Its server id comes from the JSON key id into productId,
 * apart from the local generated id.
 */
package com.norroria.deals.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "product")
public class Product implements Parcelable {

    /**
     * Local ORMLite row key; it is neither in the JSON nor parcelled.
     */
    @DatabaseField(generatedId = true)
    public int id;

    @SerializedName("meta")
    @DatabaseField()
    public String meta;

    @SerializedName("brand")
    @DatabaseField()
    public String brand;

    @SerializedName("id")
    @DatabaseField()
    public int productId;

    @SerializedName("slug")
    @DatabaseField()
    public String slug;

    @SerializedName("category")
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public Category category;

    public Product() {
        // needed by ORMLite
    }

    /**
     * Must read fields in the same order writeToParcel writes them.
     */
    protected Product(Parcel in) {
        // Reads meta, brand, productId, slug and category in exactly the order writeToParcel
        // writes them; any change must be made on both sides.
        meta = in.readString();
        brand = in.readString();
        productId = in.readInt();
        slug = in.readString();
        // readValue needs Category's class loader to rebuild it; a null category written by
        // writeValue comes back null.
        category = (Category) in.readValue(Category.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(meta);
        dest.writeString(brand);
        dest.writeInt(productId);
        dest.writeString(slug);
        dest.writeValue(category);
    }

    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };
}
