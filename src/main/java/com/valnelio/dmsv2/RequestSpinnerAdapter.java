/*
 * Feeds a Spinner from a list of MonitorRequestV2.ChargeOption values, showing each option's
 * description in one dropdown layout for both the closed spinner and the open list. The closed
 * view gets black text, while dropdown rows keep the layout's own colour. Registered observers are
 * ignored, so changes to the list are never announced to the spinner.
 */
package com.valnelio.dmsv2;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

class RequestSpinnerAdapter implements SpinnerAdapter {
    List items;
    Context context;

    RequestSpinnerAdapter(Context context, List items) {
        this.items = items;
        this.context = context;
    }

    public View createView(int position, View convertView, ViewGroup parent) {

        // Reuses convertView when one is given; the text and colour are set again on each call
        // because a reused view still shows its last option.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item_dropdown_comfortable, parent, false);
        }

        TextView t = convertView.findViewById(R.id.text1);
        t.setTextColor(Color.BLACK);
        t.setText(((MonitorRequestV2.ChargeOption) items.get(position)).description);

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item_dropdown_comfortable, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.text1)).setText(((MonitorRequestV2.ChargeOption) items.get(position)).description);

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // Returns the ChargeOption itself, so callers cast the selected item back to that type.
        return items.get(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, which is why hasStableIds returns false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.spinner_item_dropdown_comfortable;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Reports non-empty even when the list has no items.
        return false;
    }
}
