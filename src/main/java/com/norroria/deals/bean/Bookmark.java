package com.norroria.deals.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "bookmark")
public class Bookmark {

    @DatabaseField(generatedId = true)
    public int id;

    /**
     * Saving a bookmark also creates its deal row, and loading a bookmark fills in the deal, down
     * to its product's category (three levels).
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    public Deal deal;

    public Bookmark() {
        // needed by ORMLite
    }

    public Bookmark(Deal deal) {
        this.deal = deal;
    }
}
