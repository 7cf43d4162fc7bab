/*
 * Shows every field of one Deal and turns clicks on its buttons into calls on a Listener set by
 * the host. onFinishInflate caches the child views. updateWith stores the deal and the bookmark
 * flag and fills the views, and the click handlers read those stored fields when a click happens.
 * The view never changes its own bookmark state: its button asks the listener to add or remove the
 * bookmark, and the host must call updateWith again before the icon and the flag change.
 */
package com.norroria.detail.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;
import com.novoda.notils.caster.Views;
import com.norroria.R;
import com.norroria.analytics.Analytics;
import com.norroria.deals.bean.Deal;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DealView extends RelativeLayout {
    /**
     * This initializer runs after the RelativeLayout constructor has returned, when the view
     * already has a Context to take resources from.
     */
    private final Resources resources = getResources();
    private ImageView image;
    private TextView upVotes;
    private TextView downVotes;
    private TextView dealPrice;
    private TextView dealDealer;
    private TextView dealOldPrice;
    private TextView date;
    private TextView productName;
    private TextView productDescription;
    private TextView priceDescription;
    private Button seeDeal;
    private Button seeProduct;
    private View voteLayout;
    private FloatingActionButton bookmarkFloatingActionButton;
    private Listener listener;

    /**
     * Hold the last deal and bookmark state passed to updateWith. The click handlers pass this
     * deal on, and they choose between add and remove from this flag.
     */
    private Deal deal;
    private boolean bookmarked;

    public DealView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DealView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = Views.findById(this, R.id.deal_image);
        upVotes = Views.findById(this, R.id.deal_votes_up);
        downVotes = Views.findById(this, R.id.deal_votes_down);

        dealPrice = Views.findById(this, R.id.deal_price);
        dealDealer = Views.findById(this, R.id.deal_dealer);
        dealOldPrice = Views.findById(this, R.id.deal_normal_price);

        date = Views.findById(this, R.id.deal_date);

        productName = Views.findById(this, R.id.deal_product_name);
        productDescription = Views.findById(this, R.id.deal_product_description);
        priceDescription = Views.findById(this, R.id.deal_price_description);
        seeDeal = Views.findById(this, R.id.deal_see);
        seeProduct = Views.findById(this, R.id.deal_product);
        voteLayout = Views.findById(this, R.id.vote_layout);
        bookmarkFloatingActionButton = Views.findById(this, R.id.bookmark_floating_action);
    }

    public void updateWith(Deal deal, boolean bookmarked) {
        // These fields are stored before the guard below, so the click handlers see the newest
        // values even when the views cannot be filled yet.
        this.deal = deal;
        this.bookmarked = bookmarked;

        // image is null until onFinishInflate has run, and a null deal has nothing to show, so
        // binding stops here in either case.
        if (getContext() == null || deal == null || image == null) return;

        // With no cover or no cover path, the image view keeps whatever it already showed, and no
        // URL is built from null.
        if (deal.cover != null && deal.cover.path != null) {
            Picasso.with(getContext()).load("http://media.example/" + deal.cover.path).into(image);
        }
        upVotes.setText(String.valueOf(deal.votes.ups));
        downVotes.setText(String.valueOf(deal.votes.downs));

        dealPrice.setText(resources.getString(R.string.price, deal.dealPrice));
        dealDealer.setText(deal.dealer);

        // The regular price uses the normal_price string rather than price. The strike-through
        // flag is ORed into the current flags, so the other paint flags stay set.
        dealOldPrice.setText(resources.getString(R.string.normal_price, deal.price));
        dealOldPrice.setPaintFlags(dealOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        String formattedDate;
        // Dates in the same month print as "03" and "17 mars". Dates in different months each keep
        // their month, as in "28 février" and "05 mars".
        if (isSameMonth(deal.dateStart, deal.dateEnd)) {
            formattedDate = formatSameMonth(deal.dateStart, deal.dateEnd);
        } else {
            formattedDate = formatNotSameMonth(deal.dateStart, deal.dateEnd);
        }
        date.setText(formattedDate);

        productName.setText(deal.title);
        productDescription.setText(deal.descriptionDeal);
        voteLayout.setOnClickListener(voteClicked);
        seeDeal.setOnClickListener(seeDealClick);
        seeProduct.setOnClickListener(seeProductClick);

        if (bookmarked) {
            bookmarkFloatingActionButton.setImageResource(R.drawable.ic_fab_bookmarked);
        } else {
            bookmarkFloatingActionButton.setImageResource(R.drawable.ic_fab_bookmark);
        }
        bookmarkFloatingActionButton.setOnClickListener(addBookmarkClick);
    }

    private String formatNotSameMonth(Date start, Date end) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd MMMM", Locale.FRANCE);
        return resources.getString(R.string.deal_date, dateFormatter.format(start), dateFormatter.format(end));
    }

    private String formatSameMonth(Date start, Date end) {
        SimpleDateFormat dayFormatter = new SimpleDateFormat("dd", Locale.FRANCE);
        SimpleDateFormat dayAndMonthFormatter = new SimpleDateFormat("dd MMMM", Locale.FRANCE);
        return resources.getString(R.string.deal_date, dayFormatter.format(start), dayAndMonthFormatter.format(end));
    }

    /**
     * Compares just the MONTH fields of two French-locale calendars set to the two dates.
     */
    private boolean isSameMonth(Date start, Date end) {
        Calendar calendarStart = Calendar.getInstance(Locale.FRANCE);
        calendarStart.setTime(start);

        Calendar calendarEnd = Calendar.getInstance(Locale.FRANCE);
        calendarEnd.setTime(end);

        return calendarStart.get(Calendar.MONTH) == calendarEnd.get(Calendar.MONTH);
    }

    /**
     * This must be called before any button is clicked, because every click handler except the
     * vote one calls the listener directly.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private OnClickListener seeDealClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.seeDeal(deal);
        }
    };

    private OnClickListener seeProductClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.seeProduct(deal);
        }
    };

    private OnClickListener addBookmarkClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag changes only when the host calls updateWith again, so this choice follows
            // the state of the last bind.
            if (!bookmarked) {
                listener.addBookmark(deal);
            } else {
                listener.removeBookmark(deal);
            }
        }
    };
    private OnClickListener voteClicked = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Voting only logs the click and shows the feature_soon message; no vote is sent or
            // counted.
            Analytics.newInstance().voteUpAndDownClicked(deal);
            Toast.makeText(getContext(), getResources().getString(R.string.feature_soon), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Implemented by the host; each method receives the deal last given to updateWith.
     */
    public interface Listener {
        void seeDeal(Deal deal);

        void seeProduct(Deal deal);

        void addBookmark(Deal deal);

        void removeBookmark(Deal deal);
    }
}
