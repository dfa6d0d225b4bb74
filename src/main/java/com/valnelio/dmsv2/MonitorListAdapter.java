/*
 * Shows EquipmentRecord rows in a RecyclerView in one of three layouts, colours their text by each
 * record's colour code and highlights one selected row. Extended mode wins over compact mode when
 * a holder is created, and compact mode also decides whether yard spots sort in raw or formatted
 * form. A row click calls the listener first and then redraws the previously selected row and the
 * clicked row, so the highlight moves only if the listener calls setSelectedPosition. sortBy
 * reorders the caller's list in place, while setItems swaps in a new list; both then redraw every
 * row.
 */
package com.valnelio.dmsv2;

import app.api.EquipmentRecord;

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

/**
 * Adapter for EquipmentRecord rows. After a sort, the selection is restored by line id; after
 * setItems, it is restored by unit id.
 */
public class MonitorListAdapter extends RecyclerView.Adapter<MonitorListAdapter.MonitorViewHolder> {

    /**
     * Read when holders are created and during a yard-spot sort; changing it neither redraws nor
     * re-sorts anything by itself.
     */
    private boolean compactMode;
    /**
     * Checked before compactMode in onCreateViewHolder, so extended wins when both are set.
     */
    private boolean extendedMode;

    /**
     * Held by reference; sortBy reorders it in place and setItems replaces it.
     */
    private List items;
    private MonitorListAdapter.OnItemClickListener listener;
    private int selectedPosition = -1;
    /**
     * Selection before the last setSelectedPosition call; onClick redraws this row so it loses its
     * highlight.
     */
    private int previousPosition = -1;
    /**
     * Line id of the selected record, saved by sortBy just before sorting.
     */
    private int selectedId = -1;

    private boolean ascending = true;
    private String sortField = "";

    /**
     * Finds the item in the current list whose unit id equals the key's. Items with an empty
     * unit id are never matched. Returns -1 when nothing is selected or no unit id
     * matches.
     */
    private int findPositionByKey(EquipmentRecord key) {
        // When called from setItems this still holds the old index, so the check passes whenever a
        // record was selected.
        if (selectedPosition < 0) return -1;

        // Find the position of the item with the same unit id as the given one

        for (int i = 0; i < items.size(); i++) {

            EquipmentRecord item = (EquipmentRecord) items.get(i);

            if (!item.getUnitId().equals("")) {
                // When the new list holds the same unit id more than once, the first occurrence
                // wins.
                if (key.getUnitId().equals(item.getUnitId())) {
                    return i;
                }
            }

        }

        return -1;

    }

    /**
     * Returns the index of the record whose line id equals selectedId, or -1 when nothing was
     * selected or nothing matches; records with line id -1 never match.
     */
    private int findSelectedPosition() {
        if (selectedPosition < 0) return -1;

        // Find the position of the item whose line id matches the saved selection

        for (int i = 0; i < items.size(); i++) {

            EquipmentRecord item = (EquipmentRecord) items.get(i);

            if (item.getLineId() != -1) {
                if (item.getLineId() == selectedId) {
                    return i;
                }
            }

        }

        return -1;

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private boolean isExtendedMode () {
        return extendedMode;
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

    public boolean isCompactMode() {
        return compactMode;
    }

    /**
     * Repeating the current field flips the direction, while a new field keeps the current one.
     * sortBy("stop") twice gives ascending then descending plug-out dates.
     */
    public void sortBy(final String field) {
        Log.d("Sorting", "On field: " + field);

        if (getSortField().equals(field)) {
            ascending = !ascending;
        } else {
            setSortField(field);
        }

        // Remember the line id of the selected item

        if (selectedPosition > -1) {
            // selectedPosition can point past the end if the list shrank without setItems. The
            // selection is then cleared, and since selectedPosition is now -1, the search after
            // sorting returns -1 too.
            try {
                selectedId = ((EquipmentRecord) items.get(selectedPosition)).getLineId();
            } catch (IndexOutOfBoundsException ex) {
                Log.e("MonListAdapter", "Error getting selectedPos. Resetting to -1");
                setSelectedPosition(-1);
                selectedId = -1;
            }
        }

        // Sort the items

        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                EquipmentRecord item1 = (EquipmentRecord) o1;
                EquipmentRecord item2 = (EquipmentRecord) o2;
                // Descending order swaps the operands instead of negating the result.
                int result = 0;

                // Sort keys compare these values: "reqtemp" required temperature, "yardspot" yard
                // spot, "lasttemp" capacity, "lastreading" last reading date, "ticket" ticket,
                // "start" plug-in date, "stop" plug-out date. Anything else, including "", compares
                // unit id.
                switch(field) {
                    case "reqtemp":
                        if (ascending) {
                            result = item1.getRequiredTemperature().compareTo(item2.getRequiredTemperature());
                        } else {
                            result = item2.getRequiredTemperature().compareTo(item1.getRequiredTemperature());
                        }
                        break;

                    case "yardspot":
                        if (ascending) {
                            // compactMode is read during the sort. Compact mode compares the
                            // formatted yard spot and the other modes compare the raw one,
                            // so the same data can order differently.
                            if (isCompactMode()) {
                                result = item1.getFormattedYardSpot().compareTo(item2.getFormattedYardSpot());
                            } else {
                                result = item1.getYardSpot().compareTo(item2.getYardSpot());
                            }
                        } else {
                            if (isCompactMode()) {
                                result = item2.getFormattedYardSpot().compareTo(item1.getFormattedYardSpot());
                            } else {
                                result = item2.getYardSpot().compareTo(item1.getYardSpot());
                            }
                        }
                        break;

                    case "lasttemp":
                        if (ascending) {
                            result = item1.getCapacity().compareTo(item2.getCapacity());
                        } else {
                            result = item2.getCapacity().compareTo(item1.getCapacity());
                        }
                        break;

                    case "lastreading":
                        if (ascending) {
                            result = item1.getLastReadingDate().compareTo(item2.getLastReadingDate());
                        } else {
                            result = item2.getLastReadingDate().compareTo(item1.getLastReadingDate());
                        }
                        break;

                    case "ticket":
                        if (ascending) {
                            result = item1.getTicket().compareTo(item2.getTicket());
                        } else {
                            result = item2.getTicket().compareTo(item1.getTicket());
                        }
                        break;

                    case "start":
                        if (ascending) {
                            result = item1.getPlugInDate().compareTo(item2.getPlugInDate());
                        } else {
                            result = item2.getPlugInDate().compareTo(item1.getPlugInDate());
                        }
                        break;

                    case "stop":
                        if (ascending) {
                            result = item1.getPlugOutDate().compareTo(item2.getPlugOutDate());
                        } else {
                            result = item2.getPlugOutDate().compareTo(item1.getPlugOutDate());
                        }
                        break;

                    default:
                        if (ascending) {
                            result = item1.getUnitId().compareTo(item2.getUnitId());
                        } else {
                            result = item2.getUnitId().compareTo(item1.getUnitId());
                        }
                        break;
                }

                return result;

            }
        });

        // setSelectedPosition stores the pre-sort index as previousPosition before keeping the
        // restored one.
        setSelectedPosition(findSelectedPosition());
        // All rows are redrawn since any of them may have moved.
        notifyDataSetChanged();
    }

    /**
     * The list is kept by reference, not copied.
     */
    MonitorListAdapter(List items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The single view type matches the check in onBindViewHolder, so every row gets bound.
        return 2;
    }

    @Override
    public void onBindViewHolder(MonitorViewHolder holder, int position) {
        // The text color index is colorCode % 4: 0 black, 1 orange, 2 red, 3 grey. A colorCode of
        // 6 gives 2, which is red. A negative colorCode gives a negative remainder, for example -1 %
        // 4 is -1, and throws ArrayIndexOutOfBoundsException.
        int[] colors = {
            Color.BLACK,
            holder.itemView.getContext().getResources().getColor(R.color.tab_orange),
            holder.itemView.getContext().getResources().getColor(R.color.tab_red),
            holder.itemView.getContext().getResources().getColor(R.color.tab_grey)
        };

        // Always true here, since getItemViewType returns 2 for every position.
        if (holder.getItemViewType() == 2) {
            // Text color is picked by the item's colour code
            if (((MonitorViewHolder) holder).lastTempText != null)
                ((MonitorViewHolder) holder).lastTempText.setTextColor(colors[((EquipmentRecord) items.get(position)).getColorCode() % 4]);
            if (((MonitorViewHolder) holder).yardspotText != null)
                ((MonitorViewHolder) holder).yardspotText.setTextColor(colors[((EquipmentRecord) items.get(position)).getColorCode() % 4]);
            if (((MonitorViewHolder) holder).lastReadingText != null)
                ((MonitorViewHolder) holder).lastReadingText.setTextColor(colors[((EquipmentRecord) items.get(position)).getColorCode() % 4]);
            if (((MonitorViewHolder) holder).lastReadingTimeText != null)
                ((MonitorViewHolder) holder).lastReadingTimeText.setTextColor(colors[((EquipmentRecord) items.get(position)).getColorCode() % 4]);
            if (((MonitorViewHolder) holder).ticketText != null)
                ((MonitorViewHolder) holder).ticketText.setTextColor(colors[((EquipmentRecord) items.get(position)).getColorCode() % 4]);
            if (((MonitorViewHolder) holder).startText != null)
                ((MonitorViewHolder) holder).startText.setTextColor(colors[((EquipmentRecord) items.get(position)).getColorCode() % 4]);
            if (((MonitorViewHolder) holder).requestTempText != null)
                ((MonitorViewHolder) holder).requestTempText.setTextColor(colors[((EquipmentRecord) items.get(position)).getColorCode() % 4]);
            if (((MonitorViewHolder) holder).stopText != null)
                ((MonitorViewHolder) holder).stopText.setTextColor(colors[((EquipmentRecord) items.get(position)).getColorCode() % 4]);

            // Same record whose colour code set the colours above; bind then fills in the text.
            EquipmentRecord item = (EquipmentRecord) items.get(position);
            ((MonitorViewHolder) holder).bind(item);

            // Set item background color based on selected state

            holder.itemView.setBackgroundColor(selectedPosition == position ? holder.itemView.getContext().getResources().getColor(android.R.color.holo_blue_light) : Color.TRANSPARENT);

            // Background and selected state are both reset on each bind because recycled views
            // keep whatever the previous row set.
            holder.itemView.setSelected(selectedPosition == position);
        }
    }

    @Override
    public MonitorViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        int resource;

        // Holders that already exist keep the layout they were inflated with, so a mode change
        // shows fully only as new holders are created.
        if (isExtendedMode()) {
            resource = R.layout.recyclerview_item_monitorv2_extended;
        } else if (isCompactMode()) {
            resource = R.layout.recyclerview_item_monitorv2_compact;
        } else {
            resource = R.layout.recyclerview_item_monitorv2_comfortable;
        }

        View v = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        return new MonitorViewHolder(v);

    }

    // method to set the listener

    public void setListener(MonitorListAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    // method to set compact mode

    public void setCompactMode(boolean compactMode) {
        // Takes effect on the next sortBy of "yardspot" and on holders created afterwards.
        this.compactMode = compactMode;
    }

    // Method to set extended mode

    public void setExtendedMode (boolean extendedMode) {
        this.extendedMode = extendedMode;
    }

    // method to set the selected position

    public void setSelectedPosition(int position) {
        // Stores indices only and redraws nothing; onClick later uses previousPosition to redraw
        // the row that lost the highlight.
        previousPosition = selectedPosition;
        selectedPosition = position;
        Log.d("Adapter", "changed selectedPos");
    }

    public void setSortField(String field) {
        this.sortField = field;
    }

    /**
     * The old record is read before the list is swapped. Example: if row 3 with unit id U7 is
     * selected and the new list has U7 at row 0, the highlight moves to row 0.
     */
    public void setItems(List items) {
        EquipmentRecord lastItem = null;

        if (selectedPosition > -1) {
            lastItem = (EquipmentRecord) this.items.get(selectedPosition);
        }

        this.items = items;

        if (lastItem != null) {
            // Becomes -1 when the record's unit id is absent from the new list, which removes
            // the highlight.
            setSelectedPosition(findPositionByKey(lastItem));
        }

        // The whole list is redrawn because the new list can differ in any row.
        notifyDataSetChanged();
    }

    public class MonitorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView lastTempText;
        private final TextView yardspotText;
        private final TextView lastReadingText;
        private final TextView lastReadingTimeText;
        private final TextView ticketText;
        private final TextView startText;
        private final TextView stopText;
        private final TextView requestTempText;

        MonitorViewHolder(View v) {
            super(v);

            lastTempText = v.findViewById(R.id.monitorListItem_lastTemp_text);
            yardspotText = v.findViewById(R.id.monitorListItem_yardspot_text);
            lastReadingText = v.findViewById(R.id.monitorListItem_lastReading_text);
            lastReadingTimeText = v.findViewById(R.id.monitorListItem_lastReadingTime_text);
            ticketText = v.findViewById(R.id.monitorListItem_ticket_text);
            startText = v.findViewById(R.id.monitorListItem_start_text);
            stopText = v.findViewById(R.id.monitorListItem_stop_text);
            requestTempText = v.findViewById(R.id.monitorListItem_requestTemp_text);

            // The whole row receives clicks.
            v.setOnClickListener(this);
        }

        /**
         * The view names differ from their content: lastTempText shows the unit id and
         * lastReadingTimeText the last temperature reading.
         */
        void bind(EquipmentRecord item) {

            if (lastTempText != null)
                lastTempText.setText(item.getUnitId());
            if (yardspotText != null)
                yardspotText.setText(item.getYardSpot());
            if (lastReadingText != null)
                lastReadingText.setText(item.getLastReadingDate());
            if (lastReadingTimeText != null)
                lastReadingTimeText.setText(item.getLastTempReading());
            if (ticketText != null)
                ticketText.setText(item.getTicket());
            if (startText != null)
                startText.setText(item.getPlugInDate());
            if (stopText != null)
                stopText.setText(item.getPlugOutDate());
            if (requestTempText != null)
                requestTempText.setText(item.getRequiredTemperature());

        }

        @Override
        public void onClick(View v) {

            // The listener runs before the redraw so that a selection it sets is already stored
            // when the rows rebind.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }

            // Example: with row 2 selected, a click on row 5 whose listener calls
            // setSelectedPosition(5) makes previousPosition 2, so rows 2 and 5 rebind and the
            // highlight moves.
            notifyItemChanged(previousPosition);
            notifyItemChanged(getAdapterPosition());
            Log.d("Adapter", "onClick");
        }

    }

}
