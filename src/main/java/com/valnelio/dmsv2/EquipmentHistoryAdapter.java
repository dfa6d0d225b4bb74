/*
 * Feeds a RecyclerView with an equipment's gate history. The list's first element is shown as the
 * current-status header and each later element as a plain history row. getItemViewType gives type
 * 1 for position 0 and type 2 otherwise, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder casts the holder and item by that type. Both holders can show an EIR print
 * button that calls back into the hosting EquipmentHistory screen, so the context passed in must
 * be one.
 */
package com.valnelio.dmsv2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valnelio.dmsv2.ObjectModels.GateAPI;

import java.util.List;

public class EquipmentHistoryAdapter extends RecyclerView.Adapter {
    /**
     * Elements are cast to GateAPI.HistoryResult when bound; an empty list gives no rows at all,
     * not even a header.
     */
    private List items;
    private final String equipmentNumber;
    private final Context context;
    /**
     * When false, every EIR print button stays hidden whatever the entry's status.
     */
    private final boolean showEirAction;

    EquipmentHistoryAdapter(Context context, List items, String equipmentNo, boolean showEirAction) {
        this.items = items;
        this.equipmentNumber = equipmentNo;
        this.context = context;
        this.showEirAction = showEirAction;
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

        // Switches on the type onCreateViewHolder gave the holder when it built it, so the cast
        // always matches the inflated layout.
        switch (holderType) {
            case 1:
                ((HistoryHeaderHolder) holder).bind((GateAPI.HistoryResult)items.get(position));
                break;

            case 2:
                ((HistoryItemHolder) holder).bind((GateAPI.HistoryResult)items.get(position));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.

        switch (viewType) {
            case 1:
                return new HistoryHeaderHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.history_header_single_item, parent, false));

            // Any type other than 1 gets the history row layout.
            default:
                return new HistoryItemHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.history_item_single_item, parent, false));
        }
    }

    public class HistoryHeaderHolder extends RecyclerView.ViewHolder {
        private final TextView statusTextView;
        private final TextView titleView;
        private final Button eirButton;

        HistoryHeaderHolder(View view) {
            super(view);
            statusTextView = (TextView)view.findViewById(R.id.currentStatus);
            titleView = (TextView)view.findViewById(R.id.equipTitle);
            eirButton = (Button)view.findViewById(R.id.histroyPrintAndSubmituButton);
        }

        /**
         * The title uses the adapter's equipment number, not a field of the result. An empty
         * statusUserId shows as <unknown>, and statusUserId must not be null because equals is
         * called on it.
         */
        void bind(GateAPI.HistoryResult historyResult) {
            titleView.setText(String.format("%s Current Status", equipmentNumber));
            statusTextView.setText(String.format("%s: %s by %s",
                    historyResult.statusDate,
                    historyResult.statusDescription,
                    historyResult.statusUserId.equals("") ? "<unknown>" : historyResult.statusUserId));

            // The button is armed only when an EIR number exists, the caller allows it and the
            // status code is 2 or 15. For example, code 15 with eir set and showEirAction true
            // enables it, while code 3 hides it.
            if (historyResult.eir != null && showEirAction &&
                    (historyResult.statusCode == (short)2 || historyResult.statusCode == (short)15)) {
                // button_print_eir is used as a format pattern that receives the EIR number.
                eirButton.setText(String.format(context.getString(R.string.button_print_eir),
                        historyResult.eir));

                eirButton.setEnabled(true);
                eirButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((EquipmentHistory)context).submitAndPrint(historyResult.statusCode,
                                historyResult.eir);
                    }
                });
            } else {
                eirButton.setVisibility(View.GONE);
            }
        }
    }

    public class HistoryItemHolder extends RecyclerView.ViewHolder {
        private final TextView textView;
        private final Button eirButton;

        HistoryItemHolder(View view) {
            super(view);
            textView = (TextView)view.findViewById(R.id.statusInfo);
            eirButton = (Button)view.findViewById(R.id.historyItemPrintButton);
        }

        void bind(GateAPI.HistoryResult historyResult) {
            StringBuilder sb = new StringBuilder();

            // Builds text such as "<date>: <description> by <unknown>" when the user ID is empty,
            // then appends " - EIR #" and the number when an EIR exists.
            sb.append(historyResult.statusDate).append(": ")
            .append(historyResult.statusDescription).append(" by ")
            .append(historyResult.statusUserId.equals("") ? "<unknown>" : historyResult.statusUserId);

            if (historyResult.eir != null) {
                sb.append(" - EIR #").append(historyResult.eir);
            }

            textView.setText(sb.toString());

            if (historyResult.eir != null && showEirAction &&
                    (historyResult.statusCode == (short)2 || historyResult.statusCode == (short)15)) {
                eirButton.setText(String.format(context.getString(R.string.button_print_eir),
                        historyResult.eir));

                eirButton.setEnabled(true);
                // Visibility is set back to VISIBLE because a recycled holder may still carry GONE
                // from an earlier row.
                eirButton.setVisibility(View.VISIBLE);
                eirButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((EquipmentHistory)context).submitAndPrint(historyResult.statusCode,
                                historyResult.eir);
                    }
                });
            } else {
                eirButton.setVisibility(View.GONE);
            }
        }
    }
}
