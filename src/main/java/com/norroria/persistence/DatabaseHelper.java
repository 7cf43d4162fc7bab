/*
 * Opens the SQLite file norroria.db through ORMLite, builds one table per bean class when the file
 * is first created, and hands out the DAOs for deals and bookmarks. A failure to create a table is
 * rethrown as IllegalStateException, because onCreate cannot throw the checked SQLException.
 */
package com.norroria.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norroria.deals.bean.Bookmark;
import com.norroria.deals.bean.Category;
import com.norroria.deals.bean.Cover;
import com.norroria.deals.bean.Deal;
import com.norroria.deals.bean.Product;
import com.norroria.deals.bean.State;
import com.norroria.deals.bean.Votes;

import java.sql.SQLException;

/**
 * The app's SQLite database: a table for every stored bean.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "norroria.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Every stored class must be listed here or its table is never made. Tables are created only
     * with a new database file: onUpgrade does nothing, so a class added later gets no table on
     * existing installs unless DATABASE_VERSION and onUpgrade change.
     */
    private static final Class<?>[] TABLES = {Cover.class, Votes.class, Category.class, Product.class, State.class, Deal.class, Bookmark.class};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * There is only the first version of the schema so far.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    public Dao<Deal, Integer> getDealDao() throws SQLException {
        return getDao(Deal.class);
    }

    public Dao<Bookmark, Integer> getBookmarksDao() throws SQLException {
        return getDao(Bookmark.class);
    }
}
