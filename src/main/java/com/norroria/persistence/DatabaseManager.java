/*
 * Lazily created singleton around a DatabaseHelper that gives ORMLite DAO access to deals and
 * bookmarks. Deals are upserted keyed on their remote dealId, and bookmarks are matched by their
 * deal's dealId. The newest deal's createdAt is used as the pulling reference date. SQL errors are
 * caught and printed, so callers get -1, null, false or a fallback date instead of an exception.
 */
package com.norroria.persistence;

import android.content.Context;

import com.j256.ormlite.stmt.QueryBuilder;
import com.novoda.notils.logger.simple.Log;
import com.norroria.Norroria;
import com.norroria.deals.bean.Bookmark;
import com.norroria.deals.bean.Deal;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class DatabaseManager {

    /**
     * Shared by all callers; only the context given on the first call builds the helper, and later
     * contexts are ignored.
     */
    static private DatabaseManager instance;
    private DatabaseHelper helper;

    static private void init(Context ctx) {
        if (null == instance) {
            instance = new DatabaseManager(ctx);
        }
    }

    /**
     * Uses the context from Norroria.context() when the caller has none.
     */
    static public DatabaseManager getInstance() {
        init(Norroria.context());
        return instance;
    }

    static public DatabaseManager getInstance(Context context) {
        init(context);
        return instance;
    }

    private DatabaseManager(Context ctx) {
        helper = new DatabaseHelper(ctx);
    }

    private DatabaseHelper getHelper() {
        return helper;
    }

    // ----------------------------- //
    //            DEALS              //
    // ----------------------------- //

    @SuppressWarnings("unchecked")
    public int save(Deal deal) {
        // 1 means a new row was inserted, 0 means an existing row with the same dealId was
        // replaced, and -1 means an SQLException occurred.
        int result;

        try {

            Deal dbDeal = getDeal(deal.dealId);
            if (dbDeal == null) {
                getHelper().getDealDao().create(deal);
                result = 1;
            } else {
                // The given deal has no local id: it takes the stored row's. update writes only the
                // ids of nested objects, so the given ones are stored in place of the stored ones.
                deal.id = dbDeal.id;
                Object[] givenNested = {deal.cover, deal.product, deal.votes, deal.state};
                Object[] storedNested = {dbDeal.cover, dbDeal.product, dbDeal.votes, dbDeal.state};
                // Index i pairs cover, product, votes and state. A null on either side skips only
                // that half: a stored row with no cover plus a given deal with a cover just
                // creates the new cover.
                for (int i = 0; i < givenNested.length; i++) {
                    if (storedNested[i] != null) {
                        // The raw Class cast lets the DAO be looked up from each nested object's
                        // runtime class.
                        getHelper().getDao((Class) storedNested[i].getClass()).delete(storedNested[i]);
                    }
                    if (givenNested[i] != null) {
                        getHelper().getDao((Class) givenNested[i].getClass()).create(givenNested[i]);
                    }
                }
                // Runs after the nested rows are created, so their generated ids exist when the
                // deal row is written.
                getHelper().getDealDao().update(deal);
                result = 0;
            }

        } catch (SQLException e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    public Deal getDeal(int dealId) {
        Deal deal;
        try {
            // When several rows share a dealId, the first one returned wins.
            List<Deal> dealList = getHelper().getDealDao().queryForEq("dealId", dealId);
            deal = dealList.get(0);

        } catch (SQLException e) {
            e.printStackTrace();
            deal = null;
        } catch (IndexOutOfBoundsException e) {
            // index out of bounds exception will happen, if no dealId matched the dealList
            deal = null;
        }
        return deal;
    }

    // ----------------------------- //
    //            BOOKMARKS          //
    // ----------------------------- //

    public boolean isBookmarked(Deal deal) {
        // Loads every bookmark and compares dealIds in memory; returns false for a null deal or on
        // an SQL error.
        boolean bookmarked = false;

        try {
            List<Bookmark> bookmarks = getHelper().getBookmarksDao().queryForAll();

            for (Bookmark b : bookmarks) {
                if (deal != null && b != null && b.deal != null && b.deal.dealId == deal.dealId) {
                    bookmarked = true;
                    break;
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return bookmarked;
    }

    public List<Bookmark> getAllBookmarks() {
        // Stays null on SQLException, so callers get null rather than an empty list. Bookmarks with
        // no deal are left out.
        List<Bookmark> bookmarkList = null;

        try {
            // deal_id is the foreign-key column, so the filter runs in SQL rather than in a loop.
            bookmarkList = getHelper().getBookmarksDao().queryBuilder().where().isNotNull("deal_id").query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return bookmarkList;
    }

    public List<Deal> getAllDeals() {
        // Stays null on SQLException, so callers must handle null and not only an empty list.
        List<Deal> dealList = null;

        try {
            dealList = getHelper().getDealDao().queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return dealList;
    }

    public void save(Bookmark bookmark) {
        try {
            // check if deal is not bookmarked already
            if (!isBookmarked(bookmark.deal)) {
                getHelper().getBookmarksDao().create(bookmark);
            }

        } catch (SQLException e) {
            Log.e(e);
            e.printStackTrace();
        }
    }

    public void remove(Bookmark bookmark) {
        try {
            List<Bookmark> bookmarks = getHelper().getBookmarksDao().queryForAll();
            for (Bookmark b : bookmarks) {
                // Deletes every bookmark with a matching dealId, duplicates included.
                // bookmark.deal must be non-null whenever a stored bookmark has a deal, because
                // the NullPointerException is not caught here.
                if (b.deal != null && b.deal.dealId == bookmark.deal.dealId) {
                    getHelper().getBookmarksDao().delete(b);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    // ----------------------------- //
    //            PULLING            //
    // ----------------------------- //

    public Date getMostRecentDate() {

        try {
            QueryBuilder<Deal, Integer> queryBuilder = getHelper().getDealDao().queryBuilder();
            // false sorts createdAt descending, so queryForFirst returns the newest deal.
            queryBuilder.orderBy("createdAt", false);

            Deal newestDeal = queryBuilder.queryForFirst();

            return newestDeal.createdAt;

        } catch (SQLException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // thrown when no deals are stored in the database
            e.printStackTrace();
        }
        // upon failure, return new Date as default day
        return new Date();
    }
}
