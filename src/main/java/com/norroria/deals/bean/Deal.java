/*
 * Holds one deal in a single shape used three ways: Gson fills it from the API's JSON by the
 * serialized names, ORMLite stores it in the deal table, and Parcelable lets it travel between
 * Android components. Cover, product, votes and state are foreign rows, created along with the
 * deal and filled in when it is loaded. The parcel constructor must read fields in exactly the
 * order writeToParcel writes them.
 */
package com.norroria.deals.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "deal")
public class Deal implements Parcelable {

    /**
     * Local primary key generated by the database; it is not parcelled, so a deal rebuilt from a
     * parcel has id 0.
     */
    @DatabaseField(generatedId = true)
    public int id;

    /**
     * The server's id for the deal, read from the JSON field id; DealsFragment compares this
     * value, not the local id, to spot a deal that is already listed.
     */
    @SerializedName("id")
    @DatabaseField()
    public int dealId;

    @SerializedName("title")
    @DatabaseField()
    public String title;

    @SerializedName("slug")
    @DatabaseField()
    public String slug;

    @SerializedName("author")
    @DatabaseField()
    public String author;

    @SerializedName("created_at")
    @DatabaseField()
    public Date createdAt;

    @SerializedName("updated_at")
    @DatabaseField()
    public Date updatedAt;

    @SerializedName("deal_price")
    @DatabaseField()
    public double dealPrice;

    @SerializedName("price")
    @DatabaseField()
    public double price;

    @SerializedName("description_deal")
    @DatabaseField()
    public String descriptionDeal;

    @SerializedName("date_start")
    @DatabaseField()
    public Date dateStart;

    @SerializedName("date_end")
    @DatabaseField()
    public Date dateEnd;

    @SerializedName("shipping")
    @DatabaseField()
    public String shipping;

    @SerializedName("country")
    @DatabaseField()
    public String country;

    /**
     * Saving the deal also creates the cover row, and loading the deal fills the cover in.
     */
    @SerializedName("cover")
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public Cover cover;

    @SerializedName("link_deal_tracked")
    @DatabaseField()
    public String linkDealTracked;

    @SerializedName("product")
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public Product product;

    @SerializedName("deal_tags")
    @DatabaseField()
    public String dealTags;

    @SerializedName("votes")
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public Votes votes;

    @SerializedName("state")
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public State state;

    @SerializedName("merchant")
    @DatabaseField()
    public String dealer;

    public Deal() {
        // needed by ORMLite
    }

    /**
     * Reads values in the same order writeToParcel wrote them, turning a -1 date back into null;
     * reordering one method without the other shifts every later value.
     */
    protected Deal(Parcel in) {
        dealId = in.readInt();
        title = in.readString();
        slug = in.readString();
        author = in.readString();
        long tmpCreatedAt = in.readLong();
        createdAt = tmpCreatedAt != -1 ? new Date(tmpCreatedAt) : null;
        long tmpUpdatedAt = in.readLong();
        updatedAt = tmpUpdatedAt != -1 ? new Date(tmpUpdatedAt) : null;
        dealPrice = in.readDouble();
        price = in.readDouble();
        descriptionDeal = in.readString();
        long tmpDateStart = in.readLong();
        dateStart = tmpDateStart != -1 ? new Date(tmpDateStart) : null;
        long tmpDateEnd = in.readLong();
        dateEnd = tmpDateEnd != -1 ? new Date(tmpDateEnd) : null;
        shipping = in.readString();
        country = in.readString();
        // readValue needs the nested type's class loader to rebuild it, and gives back null where
        // null was written.
        cover = (Cover) in.readValue(Cover.class.getClassLoader());
        linkDealTracked = in.readString();
        product = (Product) in.readValue(Product.class.getClassLoader());
        dealTags = in.readString();
        votes = (Votes) in.readValue(Votes.class.getClassLoader());
        state = (State) in.readValue(State.class.getClassLoader());
        dealer = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dealId);
        dest.writeString(title);
        dest.writeString(slug);
        dest.writeString(author);
        // Dates go out as epoch milliseconds with -1 standing for null, since writeLong has no
        // null form.
        dest.writeLong(createdAt != null ? createdAt.getTime() : -1L);
        dest.writeLong(updatedAt != null ? updatedAt.getTime() : -1L);
        dest.writeDouble(dealPrice);
        dest.writeDouble(price);
        dest.writeString(descriptionDeal);
        dest.writeLong(dateStart != null ? dateStart.getTime() : -1L);
        dest.writeLong(dateEnd != null ? dateEnd.getTime() : -1L);
        dest.writeString(shipping);
        dest.writeString(country);
        // writeValue writes a type tag before the object, so each nested object must be a type
        // Parcel can write, such as a Parcelable, or null.
        dest.writeValue(cover);
        dest.writeString(linkDealTracked);
        dest.writeValue(product);
        dest.writeString(dealTags);
        dest.writeValue(votes);
        dest.writeValue(state);
        dest.writeString(dealer);
    }

    /**
     * Android calls this to rebuild a deal or a deal array from a parcel, for example when one is
     * read back from an Intent or Bundle.
     */
    public static final Creator<Deal> CREATOR = new Creator<Deal>() {
        @Override
        public Deal createFromParcel(Parcel in) {
            return new Deal(in);
        }

        @Override
        public Deal[] newArray(int size) {
            return new Deal[size];
        }
    };
}
