/*
 * Shows deals in a ListView. Each recycled row view is reused and rebound with
 * DealItemView.updateWith, and updateDeal swaps in a newer copy of a deal at its old position.
 */
package com.norroria.deals.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.norroria.R;
import com.norroria.deals.bean.Deal;
import com.norroria.deals.view.DealItemView;

/**
 * Rows of deals, each a DealItemView bound to its deal.
 */
public class DealsAdapter extends ArrayAdapter<Deal> {

    private final LayoutInflater inflater;

    public DealsAdapter(Context context) {
        super(context, 0);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes every recycled view came from r_deal, whose root is a DealItemView.
        DealItemView view = (DealItemView) convertView;
        if (view == null) {
            view = (DealItemView) inflater.inflate(R.layout.r_deal, parent, false);
        }
        view.updateWith(getItem(position));
        return view;
    }

    /**
     * Replaces the item that has the same server dealId.
     */
    public void updateDeal(Deal deal) {
        for (int i = 0; i < getCount(); i++) {
            // Matches on the server's dealId, not the local row id. Only the first match is
            // replaced, and a deal not in the list is not added.
            if (getItem(i).dealId == deal.dealId) {
                remove(getItem(i));
                insert(deal, i);
                return;
            }
        }
    }
}
