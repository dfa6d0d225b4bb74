/*
 * Adds two behaviours to a RecyclerView whose adapter is an EstimateListAdapter: clickable column
 * headers that re-sort the list and mark the active column with an arrow, and a count label that
 * fades in while the user drags and fades out when scrolling stops. setPopUp and setSortingHeaders
 * only store views and wire listeners; setSortingHeaders must run after setAdapter because it
 * reads the adapter once and keeps it in the click listeners. Each header click calls sortBy with
 * a field key and then redraws all five labels from the adapter's current sort field and
 * direction.
 */
package com.valnelio.dmsv2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

public class EstimateRecyclerView extends RecyclerView {

    /**
     * Optional label set by setPopUp; scroll handling does nothing while it is null.
     */
    TextView itemCountView;
    TextView unitIdHeader;
    TextView statusHeader;
    TextView dateHeader;
    TextView numberHeader;
    TextView hoursHeader;

    public EstimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rewrites each header label as its title plus an arrow only when its key equals
     * getSortField(): a down arrow when ascending, an up arrow otherwise. Example: sort field
     * date, descending, shows Date with an up arrow and plain titles elsewhere.
     */
    public void updateSortHeaders() {
        // The cast expects an EstimateListAdapter; with no adapter set nothing changes.
        final EstimateListAdapter adapter = (EstimateListAdapter)getAdapter();
        if (adapter != null) {
            if (unitIdHeader != null) {
                unitIdHeader.setText(String.format("%s%s",
                        "Unit ID",
                        adapter.getSortField().equals("unitid") ?
                                (adapter.isAscending() ? "\u2193" : "\u2191") : ""));
            }
            if (statusHeader != null)
                statusHeader.setText(String.format("%s%s",
                        "Status",
                        adapter.getSortField().equals("status") ?
                                (adapter.isAscending() ? "\u2193" : "\u2191") : ""));
            if (dateHeader != null)
                dateHeader.setText(String.format("%s%s",
                        "Date",
                        adapter.getSortField().equals("date") ?
                                (adapter.isAscending() ? "\u2193" : "\u2191") : ""));
            if (numberHeader != null)
                numberHeader.setText(String.format("%s%s",
                        "Estimate#",
                        adapter.getSortField().equals("number") ?
                                (adapter.isAscending() ? "\u2193" : "\u2191") : ""));
            if (hoursHeader != null)
                hoursHeader.setText(String.format("%s%s",
                        "Hours",
                        adapter.getSortField().equals("hours") ?
                                (adapter.isAscending() ? "\u2193" : "\u2191") : ""));
        }
    }

    /**
     * Dragging shows the current item count at full opacity over 200 ms; reaching idle fades it
     * out over 1000 ms. The settling state changes nothing, so the label stays visible until idle.
     */
    @Override
    public void onScrollStateChanged(int state) {
        EstimateListAdapter adapter = (EstimateListAdapter)getAdapter();

        if (itemCountView != null && adapter != null) {
            if (state == SCROLL_STATE_DRAGGING) {
                itemCountView.setText(String.format(Locale.US, "%d items", adapter.getItemCount()));
                itemCountView.animate().alpha(1.0f).setDuration(200);
            } else if (state == SCROLL_STATE_IDLE) {
                itemCountView.animate().alpha(0.0f).setDuration(1000);
            }
        }
        super.onScrollStateChanged(state);
    }

    public void setPopUp(TextView view) {
        itemCountView = view;
    }

    /**
     * Looks up the five header labels inside layout and binds each to its sort key; labels missing
     * from the layout stay null and are skipped here and in updateSortHeaders. The adapter is read
     * once here, so the listeners keep using that instance.
     */
    public void setSortingHeaders(View layout) {
        final EstimateListAdapter adapter = (EstimateListAdapter)getAdapter();
        if (adapter != null) {
            unitIdHeader = layout.findViewById(R.id.label_unitid);
            statusHeader = layout.findViewById(R.id.label_status);
            dateHeader = layout.findViewById(R.id.label_date);
            numberHeader = layout.findViewById(R.id.label_number);
            hoursHeader = layout.findViewById(R.id.label_hours);

            if (unitIdHeader != null) {
                unitIdHeader.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The direction a repeated click gives is decided inside sortBy; this only
                        // redraws the arrows afterwards.
                        adapter.sortBy("unitid");
                        updateSortHeaders();
                    }
                });
            }
            if (statusHeader != null) {
                statusHeader.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.sortBy("status");
                        updateSortHeaders();
                    }
                });
            }
            if (dateHeader != null) {
                dateHeader.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.sortBy("date");
                        updateSortHeaders();
                    }
                });
            }
            if (numberHeader != null) {
                numberHeader.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.sortBy("number");
                        updateSortHeaders();
                    }
                });
            }
            if (hoursHeader != null) {
                hoursHeader.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.sortBy("hours");
                        updateSortHeaders();
                    }
                });
            }
        } else {
            Log.d("ERV", "Adapter is null");
        }
    }
}
