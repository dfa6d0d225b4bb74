/*
 * A RecyclerView subclass that adds tappable column headers for sorting and a fading popup that
 * shows the item count while the user drags the list. The adapter must be a MonitorListAdapter and
 * must already be set when setSortingHeaders runs; otherwise no header is looked up or bound, and
 * only a log line is written. A header tap calls the adapter's sortBy with that column's key and
 * then refreshSortHeaders. refreshSortHeaders rewrites every header caption and adds an arrow to
 * the one whose key equals the adapter's current sort field.
 */
package com.valnelio.dmsv2;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Locale;

@SuppressWarnings("ALL")
public class MonitorRecyclerView extends RecyclerView {

    /**
     * Optional; onScrollStateChanged leaves it alone while it is null.
     */
    TextView popUp;

    /**
     * Column header views found by setSortingHeaders inside the view it is given; any of them
     * stays null when that view lacks the matching id, and both header methods skip null ones.
     */
    TextView unitIdHeader;
    TextView yardSpotHeader;
    TextView lastReadingHeader;
    TextView lastTempHeader;
    TextView ticketHeader;
    TextView startHeader;
    TextView stopHeader;
    TextView reqTempHeader;

    public void refreshSortHeaders() {
        final MonitorListAdapter adapter = (MonitorListAdapter)this.getAdapter();

        if (adapter != null) {
            if (startHeader != null ) {
                startHeader.setText(String.format("%s%s",
                        getResources().getString(R.string.start),
                        adapter.getSortField().equals("start") ? (adapter.isAscending() ? "\u2193" : "\u2191") : ""));
            }
            if (ticketHeader != null ) {
                // The ticket caption is picked again on every refresh, so a change to compact mode
                // shows up only after this method runs again.
                int ticketCaption = (adapter.isCompactMode() ? R.string.short_ticket_number: R.string.ticket_number);
                ticketHeader.setText(String.format("%s%s",
                        getResources().getString(ticketCaption),
                        adapter.getSortField().equals("ticket") ? (adapter.isAscending() ? "\u2193" : "\u2191") : ""));
            }
            if (lastTempHeader != null ) {
                lastTempHeader.setText(String.format("%s%s",
                        getResources().getString(R.string.last_temp),
                        adapter.getSortField().equals("lasttemp") ? (adapter.isAscending() ? "\u2193" : "\u2191") : ""));
            }
            if (lastReadingHeader != null ) {
                lastReadingHeader.setText(String.format("%s%s",
                        getResources().getString(R.string.last_reading),
                        adapter.getSortField().equals("lastreading") ? (adapter.isAscending() ? "\u2193" : "\u2191") : ""));
            }
            if (yardSpotHeader != null ) {
                yardSpotHeader.setText(String.format("%s%s",
                        getResources().getString(R.string.yard_spot),
                        adapter.getSortField().equals("yardspot") ? (adapter.isAscending() ? "\u2193" : "\u2191") : ""));
            }
            if (unitIdHeader != null ) {
                unitIdHeader.setText(String.format("%s%s",
                        getResources().getString(R.string.unitid),
                        adapter.getSortField().equals("unitid") ? (adapter.isAscending() ? "\u2193" : "\u2191") : ""));
            }
            if (reqTempHeader != null ) {
                reqTempHeader.setText(String.format("%s%s",
                        getResources().getString(R.string.required_temp),
                        adapter.getSortField().equals("reqtemp") ? (adapter.isAscending() ? "\u2193" : "\u2191") : ""));
            }
            if (stopHeader != null ) {
                stopHeader.setText(String.format("%s%s",
                        getResources().getString(R.string.stop),
                        adapter.getSortField().equals("stop") ? (adapter.isAscending() ? "\u2193" : "\u2191") : ""));
            }
        }
    }

    /**
     * Two-argument constructor, the one layout inflation calls when this view is declared in XML.
     */
    public MonitorRecyclerView(Context context, AttributeSet attrs) {
        super(context,attrs);
    }

    /**
     * When i is 1, the popup fades in over 200 ms showing adapter.getItemCount() as a count, e.g. 42 gives
     * "42 items". When i is 0, it fades out over 1000 ms. The superclass call always runs,
     * whatever i is.
     */
    @Override
    public void onScrollStateChanged(int i) {
        MonitorListAdapter adapter = (MonitorListAdapter) this.getAdapter();
        if (popUp != null && adapter != null ) {
            // The value 1 is RecyclerView's dragging state and 0 its idle state, so the popup
            // appears when a drag starts and fades once scrolling stops; the settling state (2)
            // leaves the popup's alpha as it is.
            if (i == 1) {
                popUp.setText(String.format(Locale.US, "%d items", adapter.getItemCount()));
                popUp.animate().alpha(1).setDuration(200);
            }
            else if (i == 0) {
                popUp.animate().alpha(0).setDuration(1000);
            }
        }
        super.onScrollStateChanged(i);
    }

    /**
     * Only the alpha of this view is animated by onScrollStateChanged; its starting visibility and
     * alpha come from wherever it is defined.
     */
    public void setPopUp(TextView popUp) {
        this.popUp = popUp;
    }


    /**
     * Looks up the header views inside the given view, which need not belong to this list, and
     * gives each one found a click listener. The listeners hold the adapter found at this call, so
     * after a later setAdapter this method must run again for taps to sort the new adapter. It
     * does not call refreshSortHeaders, so captions keep their layout text until the first tap or
     * an explicit refresh.
     */
    public void setSortingHeaders(View view) {
        final MonitorListAdapter adapter = (MonitorListAdapter) this.getAdapter();
        if (adapter != null ) {
            unitIdHeader = view.findViewById(R.id.col_unitid);
            yardSpotHeader = view.findViewById(R.id.col_yardspot);
            lastReadingHeader = view.findViewById(R.id.col_lastreading);
            lastTempHeader = view.findViewById(R.id.col_last_temp);
            ticketHeader = view.findViewById(R.id.col_shortticket);
            startHeader = view.findViewById(R.id.col_start);
            stopHeader = view.findViewById(R.id.col_stop);
            reqTempHeader = view.findViewById(R.id.col_req_temp);

            // Each key passed to sortBy here must match the string that refreshSortHeaders
            // compares with getSortField(), or that column would never show an arrow.
            if (unitIdHeader != null) {
                unitIdHeader.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.sortBy("unitid");
                        refreshSortHeaders();
                    }
                });
            }
            if (yardSpotHeader != null) {
                yardSpotHeader.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.sortBy("yardspot");
                        refreshSortHeaders();
                    }
                });
            }
            if (lastReadingHeader != null) {
                lastReadingHeader.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.sortBy("lastreading");
                        refreshSortHeaders();
                    }
                });
            }
            if (lastTempHeader != null) {
                lastTempHeader.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.sortBy("lasttemp");
                        refreshSortHeaders();
                    }
                });
            }
            if (ticketHeader != null) {
                ticketHeader.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.sortBy("ticket");
                        refreshSortHeaders();
                    }
                });
            }
            if (startHeader != null) {
                startHeader.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.sortBy("start");
                        refreshSortHeaders();
                    }
                });
            }
            if (stopHeader != null) {
                stopHeader.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.sortBy("stop");
                        refreshSortHeaders();
                    }
                });
            }
            if (reqTempHeader != null) {
                reqTempHeader.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter.sortBy("reqtemp");
                        refreshSortHeaders();
                    }
                });
            }
        } else {
            // Reached when the adapter is still unset; the header fields keep their earlier values
            // and no listener is added.
            Log.d("MRV","Adapter is null");
        }
    }

}
