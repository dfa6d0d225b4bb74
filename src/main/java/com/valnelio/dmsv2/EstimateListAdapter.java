/*
 * Backs a RecyclerView list of EstimateListV2.EstimateItem rows, highlighting one selected row and
 * passing long presses to a registered listener. The list given to the constructor is kept by
 * reference, so sortBy reorders the caller's own list in place. sortBy first saves the selected
 * item's id. It then sorts, looks that id up again to move the highlight, and redraws every row.
 * setSelectedPosition only stores indices and redraws nothing, so any other change of selection
 * needs a separate notify call on the adapter.
 */
package com.valnelio.dmsv2;

import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EstimateListAdapter extends RecyclerView.Adapter<EstimateListAdapter.EstimateViewHolder> {

    private OnItemLongClickListener listener;
    private List items;
    /**
     * Index in items of the highlighted row, or -1 when nothing is selected.
     */
    private int selectedPosition = -1;
    private int previousPosition = -1;
    /**
     * Id of the selected item, saved by sortBy just before sorting so the row can be found again
     * afterwards.
     */
    private int selectedId = -1;

    /**
     * Sort direction; kept when the field changes and flipped only when the same field is asked
     * for again.
     */
    private boolean ascending = true;
    /**
     * Starts empty, so the first sortBy call for any field counts as a new field and uses the
     * current direction, ascending.
     */
    private String sortField = "";

    /**
     * Returns the index of the item whose id equals selectedId, or -1 when nothing was selected or
     * nothing matches; items with id -1 are never matched.
     */
    private int findSelectedPosition() {
        if (selectedPosition < 0) return -1;

        // Find the position of the item whose id matches the saved selection

        for (int i = 0; i < items.size(); i++) {

            EstimateListV2.EstimateItem item = (EstimateListV2.EstimateItem) items.get(i);

            if (item.getId() != -1) {
                if (item.getId() == selectedId) {
                    return i;
                }
            }

        }

        return -1;

    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public String getSortField() {
        return sortField;
    }

    boolean isAscending() {
        return ascending;
    }

    /**
     * Example: with sortField empty, sortBy("date") sets the field and sorts ascending, a second
     * sortBy("date") flips to descending, and sortBy("status") after that keeps descending.
     */
    public void sortBy(final String field) {
        Log.d("Sorting", "On field: " + field);

        if (getSortField().equals(field)) {
            ascending = !ascending;
        } else {
            setSortField(field);
        }

        // Remember the id of the selected item

        if (selectedPosition > -1) {
            selectedId = ((EstimateListV2.EstimateItem) items.get(selectedPosition)).getId();
        }

        // Sort the items

        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                EstimateListV2.EstimateItem item1 = (EstimateListV2.EstimateItem) o1;
                EstimateListV2.EstimateItem item2 = (EstimateListV2.EstimateItem) o2;
                // Descending order swaps the operands rather than negating the result.
                int result = 0;

                // Any field other than the four named cases orders by estimate number.
                switch(field) {
                    case "date":
                        if (ascending) {
                            result = item1.getDate().compareTo(item2.getDate());
                        } else {
                            result = item2.getDate().compareTo(item1.getDate());
                        }
                        break;

                    case "unitid":
                        if (ascending) {
                            result = item1.unitId.compareTo(item2.unitId);
                        } else {
                            result = item2.unitId.compareTo(item1.unitId);
                        }
                        break;

                    case "status":
                        if (ascending) {
                            result = item1.statusName.compareTo(item2.statusName);
                        } else {
                            result = item2.statusName.compareTo(item1.statusName);
                        }
                        break;

                    case "hours": {
                        // Non-numeric hours are sorted as 0
                        String pattern = "^(-?)(0|([1-9][0-9]*))((\\.[0-9]+)|\\.)?$";
                        // The pattern accepts an optional minus sign, an integer without leading
                        // zeros, and an optional fraction or bare trailing dot. So "1.5" gives 1.5
                        // and "3." gives 3.0, while "01" or "abc" stay 0.0 and sort together with
                        // real zeros.
                        double h1 = 0.0;
                        double h2 = 0.0;
                        if (item1.hours.matches(pattern))
                            h1 = Double.parseDouble(item1.hours);
                        if (item2.hours.matches(pattern))
                            h2 = Double.parseDouble(item2.hours);

                        if (ascending) {
                            // Equal hours compare as 0, and Collections.sort is stable, so such
                            // items keep their previous relative order.
                            result = Double.compare(h1, h2);
                        } else {
                            result = Double.compare(h2, h1);
                        }
                        break;
                    }

                    default:
                        if (ascending) {
                            result = item1.estimateNumber.compareTo(item2.estimateNumber);
                        } else {
                            result = item2.estimateNumber.compareTo(item1.estimateNumber);
                        }
                        break;
                }

                return result;

            }
        });

        // Runs after sorting so the saved id is looked up in the new order; setSelectedPosition
        // also records the pre-sort index as previousPosition.
        setSelectedPosition(findSelectedPosition());
        // Every row is redrawn because any number of rows may have moved.
        notifyDataSetChanged();
    }

    EstimateListAdapter(List items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same view type, so all holders come from the one layout inflated
        // below.
        return 2;
    }

    @Override
    public void onBindViewHolder(EstimateViewHolder holder, int position) {
        EstimateListV2.EstimateItem item = (EstimateListV2.EstimateItem) items.get(position);
        holder.bind(item);

        // Set item background color based on selected state

        holder.itemView.setBackgroundColor(selectedPosition == position ? holder.itemView.getContext().getResources().getColor(android.R.color.holo_blue_light) : Color.TRANSPARENT);

        // Both the background and the selected state are set on each bind because a recycled row
        // view keeps whatever the row it showed before set.
        holder.itemView.setSelected(selectedPosition == position);
    }

    @Override
    public EstimateViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_estimate_comfortable, parent, false);
        return new EstimateViewHolder(v);

    }

    // method to set the selected position

    public void setSelectedPosition(int position) {
        // Only stores the indices; nothing is redrawn until the adapter is notified.
        previousPosition = selectedPosition;
        selectedPosition = position;
        Log.d("Adapter", "changed selectedPos");
    }

    public void setSortField(String field) {
        this.sortField = field;
    }

    public void setListener(OnItemLongClickListener listener) {
        this.listener = listener;
    }

    public class EstimateViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        private final TextView unitIdText;
        private final TextView statusText;
        private final TextView dateText;
        private final TextView yardspotText;
        private final TextView hoursText;

        EstimateViewHolder(View v) {
            super(v);
            unitIdText = v.findViewById(R.id.srvcevent_unitid_text);
            statusText = v.findViewById(R.id.srvcevent_status_text);
            dateText = v.findViewById(R.id.srvcevent_Date_text);
            yardspotText = v.findViewById(R.id.srvcevent_Estimateid_text);
            hoursText = v.findViewById(R.id.srvcevent_hours_text);
            // The whole row view receives long presses.
            v.setOnLongClickListener(this);
        }

        /**
         * Each view is optional: findViewById gives null when the inflated layout lacks that id,
         * and that field is then skipped. The view named yardspotText shows the estimate number.
         */
        void bind(EstimateListV2.EstimateItem item) {

            if (unitIdText != null)
                unitIdText.setText(item.unitId);
            if (statusText != null)
                statusText.setText(item.statusName);
            if (dateText != null)
                dateText.setText(item.date);
            if (yardspotText != null)
                yardspotText.setText(item.estimateNumber);
            if (hoursText != null)
                hoursText.setText(item.hours);

        }

        @Override
        public boolean onLongClick(View v) {
            Log.d("Adapter", "onLongClick");

            // Returning true only when a listener exists consumes the press; otherwise false
            // leaves it to the platform's default handling. getAdapterPosition can be
            // RecyclerView.NO_POSITION, which is -1, when the row is no longer bound.
            if (listener != null) {
                listener.onItemLongClick(v, getAdapterPosition());
                return true;
            }

            return false;
        }

    }

}
