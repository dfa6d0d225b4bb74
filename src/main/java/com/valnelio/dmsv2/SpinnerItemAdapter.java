/*
 * Feeds a Spinner from a list of MechanicItem values, showing each label, and looks items up by
 * mechanic id or by issued-by id. The closed view is inflated fresh on each call with black text,
 * while dropdown rows reuse convertView and keep the layout's colour. Registered observers are
 * ignored, so list changes are not announced.
 */
package com.valnelio.dmsv2;

import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import app.api.MechanicItem;

import java.util.Iterator;
import java.util.List;

public class SpinnerItemAdapter implements SpinnerAdapter {
    List items;

    public SpinnerItemAdapter(List items) {
        this.items = items;
    }

    public View createView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored here, so a new view is inflated each time; parent must be
        // non-null because its context is used for inflating.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_item_dropdown_comfortable, parent, false);
        TextView t = view.findViewById(R.id.text1);
        t.setTextColor(Color.BLACK);
        t.setText(((MechanicItem) items.get(position)).label);

        return view;
    }

    /**
     * Returns the index of the first item whose mechanicId equals value, ignoring case when
     * ignoreCase is set, or 0 when nothing matches, the same result as a match on the first item.
     * Example: ids "A" then "b" with value "B" give 1 when ignoreCase is true and 0 when false. A
     * null value matches nothing.
     */
    int indexOfValue(String value, boolean ignoreCase) {
        int i = 0;

        for (Iterator it = items.iterator(); it.hasNext();) {
            MechanicItem item = (MechanicItem) it.next();

            if (item.mechanicId != null) {
                if ((item.mechanicId.equals(value)) ||
                    (ignoreCase && item.mechanicId.equalsIgnoreCase(value))) {
                    return i;
                }
            }

            // Items with a null mechanicId are skipped but still counted, so the index stays
            // aligned with the list.
            i++;
        }

        return 0;
    }

    /**
     * Same search over issuedById, also returning 0 when nothing matches.
     */
    int indexOfCode(String code, boolean ignoreCase) {
        int i = 0;

        for (Iterator it = items.iterator(); it.hasNext();) {
            MechanicItem item = (MechanicItem) it.next();

            if (item.issuedById != null) {
                if ((item.issuedById.equals(code)) ||
                    (ignoreCase && item.issuedById.equalsIgnoreCase(code))) {
                    return i;
                }
            }

            // Counted for null issuedById items too, keeping the index aligned with the list.
            i++;
        }

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_item_dropdown_comfortable, parent, false);
        }

        ((TextView) convertView.findViewById(R.id.text1)).setText(((MechanicItem) items.get(position)).label);

        return convertView;
    }

    @Override
    public Object getItem(int position) {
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
        // The position serves as the id, so ids shift whenever the list is reordered.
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
        return false;
    }
}
