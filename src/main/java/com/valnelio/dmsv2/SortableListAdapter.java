/*
 * Shows a list of vehicles under a single clickable header row and reorders the list when a header
 * column is tapped. Adapter position 0 is always the header, and position n shows the vehicle at
 * list index n−1, so the item count is the list size plus one. Tapping a header column calls
 * sortBy, which sorts the shared list in place and remembers the field and direction.
 * notifyDataSetChanged then rebinds every row, and the header rebind appends an arrow to the
 * active column. Row taps are passed, with their adapter position, to an optional listener.
 */
package com.valnelio.dmsv2;

import app.api.VehicleItem;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class SortableListAdapter extends RecyclerView.Adapter {

    /**
     * Optional; when it is unset, row taps are only logged.
     */
    private OnItemClickListener clickListener;
    /**
     * Held by reference and not copied: sortBy reorders this same list, so the caller who passed
     * it in sees the new order too.
     */
    private List vehicles;
    private final int defaultIndex = -1;
    /**
     * Sort direction; it flips only when the active field is tapped again, and carries over
     * unchanged when a different field is chosen.
     */
    private boolean ascending  = true;
    /**
     * Key of the active sort field, matched against the keys used in sortBy and in the header
     * arrows; it is empty until the first header tap, so no arrow shows at first.
     */
    private String sortField = "";
    /**
     * Read when holders are created, so changing it only affects holders inflated afterwards.
     */
    private boolean compactLayout = false;

    /**
     * One extra row for the header: three vehicles give a count of four.
     */
    @Override public int getItemCount() { return vehicles.size() + 1; }

    SortableListAdapter(List vehicles) {
        this.vehicles = vehicles;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is view type 1, the header; every other position is type 2, a vehicle row.
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Vehicle rows are offset by the header: position 1 binds vehicles.get(0), and position 4
        // binds vehicles.get(3).
        if (holder.getItemViewType() == 2) {
            VehicleItem vehicleItem = (VehicleItem) vehicles.get(position - 1);

            ((ItemHolder) holder).bind(vehicleItem);
        } else if (holder.getItemViewType() == 1){
            HeaderHolder headHolder = (HeaderHolder) holder;

            // Each header cell is null-checked so that a cell missing from the inflated layout is
            // skipped. The arrow goes only on the column whose key equals sortField: ↓ when
            // ascending, ↑ when descending. So with sortField "alarms" and ascending true, the
            // alarms header reads its label followed by ↓.
            if (headHolder.alarmsHeader != null) {
                headHolder.alarmsHeader.setText(String.format("%s%s", holder.itemView.getResources().getString(R.string.headerAlarms), sortField.equals("alarms") ? (ascending ? "↓" : "↑") : ""));
            }
            if (headHolder.mechanicHeader != null) {
                headHolder.mechanicHeader.setText(String.format("%s%s", holder.itemView.getResources().getString(R.string.headerMechanic), sortField.equals("mechanic") ? (ascending ? "↓" : "↑") : ""));
            }
            if (headHolder.treadingHeader != null) {
                headHolder.treadingHeader.setText(String.format("%s%s", holder.itemView.getResources().getString(R.string.headerTraslada), sortField.equals("treading") ? (ascending ? "↓" : "↑") : ""));
            }
            if (headHolder.rtempHeader != null) {
                headHolder.rtempHeader.setText(String.format("%s%s", holder.itemView.getResources().getString(R.string.headerTerreno), sortField.equals("rtemp") ? (ascending ? "↓" : "↑") : ""));
            }
            // The date column uses the key "rdate", which sortBy handles through its default
            // branch.
            if (headHolder.dateHeader != null) {
                headHolder.dateHeader.setText(String.format("%s%s", holder.itemView.getResources().getString(R.string.headerDate), sortField.equals("rdate") ? (ascending ? "↓" : "↑") : ""));
            }
            if (headHolder.yardspotHeader != null) {
                headHolder.yardspotHeader.setText(String.format("%s%s", holder.itemView.getResources().getString(R.string.headerYardspot), sortField.equals("yardspot") ? (ascending ? "↓" : "↑") : ""));
            }
            // The title column is not sortable, so it gets its label only and never an arrow.
            if (headHolder.titleHeader != null) headHolder.titleHeader.setText(holder.itemView.getResources().getString(R.string.headerTitle));
        }
    }

    // Function for sorting; toggles the direction when the field is already the active one
    private void sortBy(String field) {
        Log.d("Sorting", "On field: " + field);

        // Trace: starting from an empty field with ascending true, tapping alarms sets the field
        // and sorts ascending. Tapping alarms again flips to descending. Tapping mechanic after
        // that switches the field but keeps descending.
        if (getSortField().equals(field)) {
            ascending = !ascending;
        } else {
            setSortField(field);
        }

        // Sorts the list in place. The comparator reads field and ascending on every comparison,
        // and it gets descending order by swapping the operands rather than negating the result.
        Collections.sort(vehicles, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                VehicleItem v1 = (VehicleItem)o1;
                VehicleItem v2 = (VehicleItem)o2;

                switch(field) {
                    case "alarms":
                        return ascending ? v1.alarms.compareTo(v2.alarms) : v2.alarms.compareTo(v1.alarms);
                    case "yardspot":
                        return ascending ? v1.yardspot.compareTo(v2.yardspot) : v2.yardspot.compareTo(v1.yardspot);
                    case "mechanic":
                        if (ascending) {
                            return v1.mechanic.compareTo(v2.mechanic);
                        } else {
                            return v2.mechanic.compareTo(v1.mechanic);
                        }
                    case "treading":
                        if (ascending) {
                            return v1.treading.compareTo(v2.treading);
                        } else {
                            return v2.treading.compareTo(v1.treading);
                        }
                    case "rtemp":
                        if (ascending) {
                            return v1.rtemp.compareTo(v2.rtemp);
                        } else {
                            return v2.rtemp.compareTo(v1.rtemp);
                        }
                    // Any key not matched above, including "rdate", falls back to ordering by
                    // getSortDate().
                    default:
                        if (ascending) {
                            return v1.getSortDate().compareTo(v2.getSortDate());
                        } else {
                            return v2.getSortDate().compareTo(v1.getSortDate());
                        }
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header and row layouts follow the compact flag as it stands when each holder is
        // created.
        int headLayout = isCompactLayout() ? R.layout.element_vehicle_head_compact : R.layout.element_vehicle_head;
        int itemLayout = isCompactLayout() ? R.layout.element_vehicle_item_compact : R.layout.element_vehicle_item;

        // Type 1 from getItemViewType gets the header holder; any other type gets a vehicle row.
        if (viewType == 1) {
            return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(headLayout, parent, false));
        } else {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false));
        }
    }

    public String getSortField() {
        return sortField;
    }
    public boolean isCompactLayout() {
        return compactLayout;
    }

    public void setClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }
    public void setCompactLayout(boolean value) { compactLayout = value; }
    public void setSortField(String field) {
        sortField = field;
    }

    /**
     * Receives the tapped row view and its adapter position, which counts the header, so the
     * vehicle index is position − 1.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Holds the header cells. Each cell that is present re-sorts by its own key and then refreshes
     * the whole list, so the arrows and the row order update together.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {
        private final TextView dateHeader, mechanicHeader, treadingHeader, rtempHeader, yardspotHeader,  alarmsHeader, titleHeader;

        HeaderHolder(View itemView) {
            super(itemView);
            dateHeader = itemView.findViewById(R.id.headerDate);
            mechanicHeader = itemView.findViewById(R.id.headerMechanic);
            treadingHeader = itemView.findViewById(R.id.headerTreading);
            rtempHeader = itemView.findViewById(R.id.headerRtemp);
            yardspotHeader = itemView.findViewById(R.id.headerYardspot);
            alarmsHeader = itemView.findViewById(R.id.headerAlarms);
            titleHeader = itemView.findViewById(R.id.headerTitle);

            // A cell absent from the inflated layout gets no listener.
            if (dateHeader != null) dateHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortBy("rdate");
                    // A full refresh is needed because sorting can move every row and the header
                    // text changes too.
                    notifyDataSetChanged();
                }
            });
            if (mechanicHeader != null) mechanicHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortBy("mechanic");
                    notifyDataSetChanged();
                }
            });
            if (treadingHeader != null) treadingHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortBy("treading");
                    notifyDataSetChanged();
                }
            });
            if (rtempHeader != null) rtempHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortBy("rtemp");
                    notifyDataSetChanged();
                }
            });
            if (yardspotHeader != null) yardspotHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortBy("yardspot");
                    notifyDataSetChanged();
                }
            });
            if (alarmsHeader != null) alarmsHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortBy("alarms");
                    notifyDataSetChanged();
                }
            });
        }
    }
    /**
     * Vehicle row; the whole row view is the click target.
     */
    public class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final TextView dateView, mechanicView, typeView, rtempView, yardspotView, alarmsView;
        private final ImageView statusImage;

        ItemHolder(View itemView) {
            super(itemView);
            dateView = itemView.findViewById(R.id.vehicleDate);
            mechanicView = itemView.findViewById(R.id.vehicleMechanic);
            typeView = itemView.findViewById(R.id.vehicleType);
            rtempView = itemView.findViewById(R.id.vehicleRtemp);
            yardspotView = itemView.findViewById(R.id.vehicleYardspot);
            alarmsView = itemView.findViewById(R.id.vehicleAlarms);
            statusImage = itemView.findViewById(R.id.vehicleImage);

            itemView.setOnClickListener(this);
        }

        /**
         * Every present view is set on each bind, including clearing the icon, because recycled
         * holders keep whatever a previous vehicle showed.
         */
        void bind(VehicleItem vehicleItem) {
            if (dateView != null) dateView.setText(vehicleItem.date);
            if (mechanicView != null) mechanicView.setText(vehicleItem.mechanic);
            // The type text maps treading codes: 5000C or 5000F show as UPV, 6000C or 6000F show
            // as UPS, and any other value is shown as it is.
            if (typeView != null) typeView.setText((vehicleItem.treading.equals("5000C") || vehicleItem.treading.equals("5000F")) ? "UPV" : ((vehicleItem.treading.equals("6000C") || vehicleItem.treading.equals("6000F")) ? "UPS" : vehicleItem.treading));
            if (rtempView != null) rtempView.setText(vehicleItem.rtemp);
            if (yardspotView != null) yardspotView.setText(vehicleItem.yardspot);
            if (alarmsView != null) alarmsView.setText(vehicleItem.alarms);
            if (statusImage != null) {
                // A non-null, non-empty warning shows the red problem icon; otherwise the icon is
                // removed.
                if (vehicleItem.warning != null && !vehicleItem.warning.equals("")) {
                    statusImage.setImageDrawable(itemView.getContext().getResources().getDrawable(R.drawable.ic_report_problem_red_24px));
                } else {
                    statusImage.setImageDrawable(null);
                }
            }
        }

        @Override public void onClick(View view) {
            if (clickListener != null) {
                // The position includes the header row, so the first vehicle is reported as 1.
                clickListener.onItemClick(view, getAdapterPosition());
            }

            Log.d("Adapter", "onClick");
        }
    }
}
