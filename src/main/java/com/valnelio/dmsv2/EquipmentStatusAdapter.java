/*
 * Feeds a RecyclerView with StatusEntry objects. The first entry is shown as a current-status
 * header with a change-status button, and each later entry as one line of text. Position 0 gives
 * view type 1 and every other position type 2, and binding casts the holder by the type recorded
 * when it was created.
 */
package com.valnelio.dmsv2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class EquipmentStatusAdapter extends RecyclerView.Adapter {

    /**
     * Element 0 must be the current entry; an empty list shows nothing.
     */
    private List items;

    public EquipmentStatusAdapter(List items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1; // header
        }

        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int holderType = holder.getItemViewType();

        // The holder's own type decides the cast, so header and row holders are never mixed up.
        switch (holderType) {
            case 1:
                ((StatusHeaderHolder) holder).bind((StatusEntry)items.get(position));
                break;

            case 2:
                ((StatusItemHolder) holder).bind((StatusEntry)items.get(position));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.

        switch (viewType) {
            case 1:
                return new StatusHeaderHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.status_header_single_item, parent, false));

            default:
                return new StatusItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.status_item_single_item, parent, false));
        }
    }

    public class StatusHeaderHolder extends RecyclerView.ViewHolder {
        private final TextView statusTextView;
        private final TextView titleView;
        private final Button actionButton;

        StatusHeaderHolder(View view) {
            super(view);
            statusTextView = (TextView)view.findViewById(R.id.currentStatus);
            titleView = (TextView)view.findViewById(R.id.equipTitle);
            actionButton = (Button)view.findViewById(R.id.change_status_button);
        }

        void bind(StatusEntry entry) {
            // Date and description are inserted as stored. A user ID of "" shows as <unknown>, and
            // the user ID must not be null because equals is called on it.
            titleView.setText(String.format("%s Current Status", entry.getEquipmentId()));
            statusTextView.setText(String.format("%s: %s by %s",
                    entry.getStatusDate(),
                    entry.getStatusDescription(),
                    entry.getUserId().equals("") ? "<unknown>" : entry.getUserId()));

            // The button follows the entry's enabled flag; a disabled button ignores clicks, so
            // the listener below runs only for enabled entries.
            actionButton.setEnabled(entry.isEnabled());
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the clicked view's context, so the adapter needs no stored context.
                    EquipmentStatus.showStatusDialog(entry, view.getContext());
                }
            });
        }
    }

    public class StatusItemHolder extends RecyclerView.ViewHolder {
        private final TextView statusTextView;

        StatusItemHolder(View view) {
            super(view);
            statusTextView = (TextView)view.findViewById(R.id.statusInfo);
        }

        /**
         * A history row shows only the date, description and user, with no button.
         */
        void bind(StatusEntry entry) {
            statusTextView.setText(String.format("%s: %s by %s",
                    entry.getStatusDate(),
                    entry.getStatusDescription(),
                    entry.getUserId().equals("") ? "<unknown>" : entry.getUserId()));
        }
    }
}
