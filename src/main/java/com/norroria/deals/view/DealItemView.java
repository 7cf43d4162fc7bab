/*
 * Renders one Deal's cover image, vote counts, prices, date range and text into a RelativeLayout
 * inflated from XML. onFinishInflate caches the child views by id, and updateWith then writes the
 * deal into them, so updateWith needs inflation to have finished first. The date range is printed
 * with French month names, and its form depends on whether the start and end dates fall in the
 * same month.
 */
package com.norroria.deals.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.novoda.notils.caster.Views;
import com.norroria.R;
import com.norroria.deals.bean.Deal;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DealItemView extends RelativeLayout {
    /**
     * This field initializer runs after the RelativeLayout constructor has returned, so the view
     * already has a Context and getResources() can be called here.
     */
    private final Resources resources = getResources();
    private ImageView image;
    private TextView upVotes;
    private TextView downVotes;
    private TextView dealPrice;
    private TextView dealOldPrice;
    private TextView date;
    private TextView productName;
    private TextView productDescription;

    public DealItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DealItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        image = Views.findById(this, R.id.deal_image);
        upVotes = Views.findById(this, R.id.deal_up_number);
        downVotes = Views.findById(this, R.id.deal_down_number);

        dealPrice = Views.findById(this, R.id.deal_price);
        dealOldPrice = Views.findById(this, R.id.deal_old_price);

        date = Views.findById(this, R.id.deal_date);

        productName = Views.findById(this, R.id.deal_product_name);
        productDescription = Views.findById(this, R.id.deal_product_description);
    }

    public void updateWith(Deal deal) {
        // The cover path is appended to a fixed media base URL, and Picasso loads the image into
        // the view asynchronously.
        Picasso.with(getContext()).load("http://media.example/" + deal.cover.path).into(image);
        upVotes.setText(String.valueOf(deal.votes.ups));
        downVotes.setText(String.valueOf(deal.votes.downs));

        dealPrice.setText(resources.getString(R.string.price, deal.dealPrice));
        dealOldPrice.setText(resources.getString(R.string.price, deal.price));
        // ORing the strike-through flag into the current flags keeps the other paint flags set,
        // and setting it again on a later bind changes nothing.
        dealOldPrice.setPaintFlags(dealOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        String formattedDate;
        // Dates in the same month print with a short start, so 3 and 17 March become "03" and "17
        // mars". Otherwise both days keep their month, so 28 February and 5 March become "28
        // février" and "05 mars". Both results fill the same deal_date string.
        if (isSameMonth(deal.dateStart, deal.dateEnd)) {
            formattedDate = formatSameMonth(deal.dateStart, deal.dateEnd);
        } else {
            formattedDate = formatNotSameMonth(deal.dateStart, deal.dateEnd);
        }
        date.setText(formattedDate);

        productName.setText(deal.title);
        productDescription.setText(deal.descriptionDeal);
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
     * Builds two French-locale calendars from the dates and compares just their MONTH fields.
     */
    private boolean isSameMonth(Date start, Date end) {
        Calendar calendarStart = Calendar.getInstance(Locale.FRANCE);
        calendarStart.setTime(start);

        Calendar calendarEnd = Calendar.getInstance(Locale.FRANCE);
        calendarEnd.setTime(end);

        return calendarStart.get(Calendar.MONTH) == calendarEnd.get(Calendar.MONTH);
    }
}
