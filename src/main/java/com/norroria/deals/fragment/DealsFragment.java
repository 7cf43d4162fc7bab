/*
 * Shows one list of deals whose source is picked by a Type argument: NEW fetches from the API and
 * saves each deal to the local database, POPULAR fetches the trendy category without saving, and
 * SAVED reads bookmarks from the database. onViewCreated creates the adapter and API client and
 * loads the first page; pulling down reloads, and the scroll listener loads further pages that are
 * merged into the list. Callbacks stop the refresh indicator on an empty (204) or failed reply.
 * Clicks go to the host activity, which is taken as the Listener.
 */
package com.norroria.deals.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.novoda.notils.caster.Classes;
import com.novoda.notils.caster.Views;
import com.norroria.R;
import com.norroria.Norroria;
import com.norroria.analytics.Analytics;
import com.norroria.deals.adapter.DealsAdapter;
import com.norroria.deals.api.RFDeal;
import com.norroria.deals.bean.Bookmark;
import com.norroria.deals.bean.Deal;
import com.norroria.deals.view.EndlessScrollListener;
import com.norroria.persistence.DatabaseManager;

import java.util.Collections;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DealsFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the Type and getType reads it back.
     */
    private static final String ARG_DEALS_TYPE = "deals_type";
    private RFDeal rfDeal;
    private DealsAdapter dealsAdapter;
    private ListView dealsList;
    private TextView emptyText;
    private ProgressBar progress;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Set on attach and cleared on detach, so null means the fragment is detached and clicks are
     * ignored.
     */
    private Listener listener;

    public interface Listener {
        void dealClicked(Deal deal);
    }

    /**
     * The type is stored in the arguments, which are kept when the fragment is recreated; getType
     * depends on them being present.
     */
    public static DealsFragment newInstance(Type dealsType) {
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_DEALS_TYPE, dealsType);

        DealsFragment dealsFragment = new DealsFragment();
        dealsFragment.setArguments(arguments);
        return dealsFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Classes.from casts the activity to the Listener type this field expects.
        listener = Classes.from(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_deals, container, false);
        emptyText = Views.findById(v, R.id.empty_text);
        progress = Views.findById(v, android.R.id.progress);
        dealsList = Views.findById(v, R.id.deals_list);
        // The scroll, click and refresh listeners are fields set at construction, so they already
        // exist when the view is inflated.
        dealsList.setOnScrollListener(endlessScrollListener);
        dealsList.setOnItemClickListener(dealClicked);
        swipeLayout = v.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(pullTriggered);
        swipeLayout.setColorSchemeResources(R.color.norroria_blue,
                R.color.grey_list,
                R.color.norroria_blue_transparent,
                R.color.grey_menu);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // dealsAdapter and rfDeal are only created here, after onCreateView, so the loading
        // methods must not run before this point.
        dealsAdapter = new DealsAdapter(getActivity());
        rfDeal = Norroria.restAdapter().create(RFDeal.class);
        // The first load asks for page 1 with 100 deals and no createdAt filter.
        loadDeals(1, 100, null);
    }

    /**
     * Picks the endpoint and callback by type: NEW replies go to saveDealsRetrievedToDb, POPULAR
     * replies to dealsRetrieved, and SAVED loads bookmarks only while the adapter is empty, so
     * calling again adds no duplicates.
     */
    private void loadDeals(int page, int perPage, String createdAt) {
        if (getType() == Type.NEW) {
            rfDeal.get(page, perPage, createdAt, saveDealsRetrievedToDb);
        } else if (getType() == Type.POPULAR) {
            rfDeal.getPopular(page, perPage, createdAt, dealsRetrieved);
        } else {
            // This is where we load saved information from the DB.
            if (dealsAdapter.getCount() <= 0) {
                List<Bookmark> bookmarks = DatabaseManager.getInstance().getAllBookmarks();
                for (Bookmark bookmark : bookmarks) {
                    // Inserting each bookmark at position 0 reverses the order in which
                    // getAllBookmarks returned them.
                    dealsAdapter.insert(bookmark.deal, 0);
                }
                updateList();
            }
        }
    }

    /**
     * Replaces the whole list with the given deals in their array order.
     */
    private void addDealsToList(Deal[] deals) {
        dealsAdapter.clear();
        for (Deal deal : deals) {
            dealsAdapter.add(deal);
        }
        updateList();
    }

    /**
     * Linear scan that matches on the server dealId, so a deal loaded from the database and the
     * same deal from the API count as one.
     */
    private boolean adapterHasDeal(Deal deal) {
        for (int i = 0; i < dealsAdapter.getCount(); i++) {
            Deal adapterDeal = dealsAdapter.getItem(i);
            if (adapterDeal.dealId == deal.dealId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Appends only deals whose dealId is not yet listed; with 100 shown and 10 arriving, that is
     * up to 1000 comparisons.
     */
    private void addMoreDealsToList(Deal[] deals) {
        for (Deal deal : deals) {
            if (!adapterHasDeal(deal)) {
                dealsAdapter.add(deal);
            }
        }
        updateList();
    }

    /**
     * Shared last step of the loads: hides the progress bar and refresh indicator, sets the empty
     * text, then redraws the attached adapter or attaches it the first time.
     */
    private void updateList() {
        progress.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);
        handleEmptyList();
        if (listHasAdapter()) {
            dealsAdapter.notifyDataSetChanged();
        } else {
            dealsList.setAdapter(dealsAdapter);
        }
    }

    private void handleEmptyList() {
        // getString needs an attached activity, so the empty text is left as it was once the
        // fragment is detached.
        if (getActivity() != null) {
            if (dealsAdapter.getCount() == 0) {
                String emptyString;
                if (getType() == Type.NEW) {
                    emptyString = getString(R.string.no_deal);
                } else if (getType() == Type.POPULAR) {
                    emptyString = getString(R.string.no_deal);
                } else {
                    // Only the bookmarks list shows an icon above its empty message.
                    emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_bookmark, 0, 0);
                    emptyString = getString(R.string.no_bookmarked_deal);
                }
                emptyText.setText(emptyString);
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
        }
    }

    private boolean listHasAdapter() {
        return dealsList.getAdapter() != null;
    }

    /**
     * A pull asks for page 1 with 400 deals; for SAVED it loads bookmarks if the list is empty and
     * otherwise rebuilds the list from the database.
     */
    private SwipeRefreshLayout.OnRefreshListener pullTriggered = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            RFDeal rfDeal = Norroria.restAdapter().create(RFDeal.class);
            if (getType() == Type.NEW) {
                rfDeal.get(1, 400, null, saveDealsRetrievedToDb);
            } else if (getType() == Type.POPULAR) {
                rfDeal.getPopular(1, 400, null, dealsRetrieved);
            } else {
                // This is where we load saved information from the DB.
                if (dealsAdapter.getCount() <= 0) {
                    List<Bookmark> bookmarks = DatabaseManager.getInstance().getAllBookmarks();
                    for (Bookmark bookmark : bookmarks) {
                        dealsAdapter.insert(bookmark.deal, 0);
                    }
                    updateList();
                } else {
                    refreshBookmarks();
                }
            }
        }
    };

    private AdapterView.OnItemClickListener dealClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (isStillAttached()) {
                Deal deal = dealsAdapter.getItem(position);
                listener.dealClicked(deal);
                Analytics.newInstance().dealClickedFromList(getType(), deal);
            }
        }
    };

    private boolean isStillAttached() {
        return listener != null;
    }

    /**
     * When the scroll listener calls onLoadMore, fetches that page 10 deals at a time with an
     * empty createdAt.
     */
    private EndlessScrollListener endlessScrollListener = new EndlessScrollListener() {
        @Override
        public void onLoadMore(int page, int totalItemsCount) {
            loadMoreDeals(page, 10, "");
        }
    };

    private Callback<Deal[]> dealsRetrieved = new Callback<Deal[]>() {
        @Override
        public void success(Deal[] deals, Response response) {
            // A 204 No Content reply carries no deals, so only the refresh indicator is stopped
            // and the list stays as it was.
            if (response.getStatus() == 204) {
                swipeLayout.setRefreshing(false);
            } else {
                addDealsToList(deals);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            swipeLayout.setRefreshing(false);
        }
    };

    /**
     * Clears the list, then saves each deal and inserts it at position 0, so the list shows the
     * reply in reverse order; after the clear, adapterHasDeal only matches a deal repeated within
     * the same reply, which is updated in place.
     */
    private Callback<Deal[]> saveDealsRetrievedToDb = new Callback<Deal[]>() {
        @Override
        public void success(Deal[] deals, Response response) {
            if (response.getStatus() == 204) {
                swipeLayout.setRefreshing(false);
            } else {
                dealsAdapter.clear();
                if (deals != null) {
                    for (Deal deal : deals) {
                        DatabaseManager.getInstance().save(deal);
                        if (adapterHasDeal(deal)) {
                            dealsAdapter.updateDeal(deal);
                        } else {
                            dealsAdapter.insert(deal, 0);
                        }
                    }
                    updateList();
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            swipeLayout.setRefreshing(false);
        }
    };

    private Callback<Deal[]> moreDealsRetrieved = new Callback<Deal[]>() {
        @Override
        public void success(Deal[] deals, Response response) {
            if (response.getStatus() == 204) {
                swipeLayout.setRefreshing(false);
            } else {
                addMoreDealsToList(deals);
            }
        }

        @Override
        public void failure(RetrofitError error) {
            swipeLayout.setRefreshing(false);
        }
    };

    private Callback<Deal[]> saveMoreDealsRetrievedToDb = new Callback<Deal[]>() {
        @Override
        public void success(Deal[] deals, Response response) {
            if (response.getStatus() == 204) {
                swipeLayout.setRefreshing(false);
            } else {
                if (deals != null) {
                    for (Deal deal : deals) {
                        // Only deals for which save returns 1 are put at the top of the list; any
                        // other result leaves the deal out.
                        if (DatabaseManager.getInstance().save(deal) == 1) {
                            dealsAdapter.insert(deal, 0);
                        }
                    }
                    updateList();
                }
            }
        }

        @Override
        public void failure(RetrofitError error) {
            swipeLayout.setRefreshing(false);
        }
    };

    /**
     * For NEW, page 1 first shows every saved deal in reversed database order and then still
     * requests that page from the API; POPULAR requests without saving, and SAVED behaves as in
     * loadDeals.
     */
    private void loadMoreDeals(int page, int perPage, String createdAt) {
        if (getType() == Type.NEW) {
            if (page == 1) {
                List<Deal> dealList = DatabaseManager.getInstance().getAllDeals();
                if (dealList != null) {
                    Collections.reverse(dealList);
                    Deal[] deals = dealList.toArray(new Deal[dealList.size()]);
                    addDealsToList(deals);
                }
            }
            rfDeal.get(page, perPage, createdAt, saveMoreDealsRetrievedToDb);
        } else if (getType() == Type.POPULAR) {
            rfDeal.getPopular(page, perPage, createdAt, moreDealsRetrieved);
        } else {
            // This is where we load saved information from the DB.
            if (dealsAdapter.getCount() <= 0) {
                List<Bookmark> bookmarks = DatabaseManager.getInstance().getAllBookmarks();
                for (Bookmark bookmark : bookmarks) {
                    dealsAdapter.insert(bookmark.deal, 0);
                }
                updateList();
            }
        }
    }

    private Type getType() {
        // Fails if the fragment was not built by newInstance, since getArguments is then null.
        return (Type) getArguments().getSerializable(ARG_DEALS_TYPE);
    }

    /**
     * Rebuilds the bookmarks list from the database; it does nothing for other types or before
     * onViewCreated has created the adapter.
     */
    public void refreshBookmarks() {
        if (getType() == Type.SAVED) {
            if (dealsAdapter != null) {
                dealsAdapter.clear();
                List<Bookmark> bookmarks = DatabaseManager.getInstance().getAllBookmarks();
                if (bookmarks != null) {
                    for (Bookmark bookmark : bookmarks) {
                        dealsAdapter.insert(bookmark.deal, 0);
                    }
                    updateList();
                }
            }
        }
    }

    public enum Type {
        NEW, POPULAR, SAVED
    }
}
