/*
 * Edits a stack of items and ends with one trailing row that adds a blank item. Each item has a
 * unit id, a license plate, a road chassis flag, a damaged flag and a photo grid. Edits in the row
 * views are written straight back into the shared item list through text and check listeners.
 * roadChassisIndex tracks the one item marked as road chassis; checking another row clears the old
 * mark through a payload update, which the three-argument onBindViewHolder handles. The add row
 * enforces maxSize and uses the RecyclerView captured in onAttachedToRecyclerView to scroll and to
 * reach other rows.
 */
package com.valnelio.dmsv2;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valnelio.dmsv2.ObjectModels.PhotoItem;
import com.valnelio.dmsv2.ObjectModels.StackItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class StackAdapter extends RecyclerView.Adapter {

    private RecyclerView recyclerView;
    /**
     * Held by reference, so rows added and values typed by the user change this list directly.
     */
    private final ArrayList stackItems;
    /**
     * Loaded once at construction and shared by every row's autocomplete adapter.
     */
    private final List unitSuggestions;
    private final PhotoActionListener photoListener;
    /**
     * Index of the item marked as road chassis, or -1 when there is none.
     */
    private int roadChassisIndex = -1;
    /**
     * Upper limit on the item count; at or above it the add row turns grey and adds nothing.
     */
    private int maxSize = 5;

    StackAdapter(ArrayList items, PhotoActionListener photoActionListener, SQLiteDatabase database) {
        stackItems = items;
        photoListener = photoActionListener;
        unitSuggestions = AppUtils.getPrefixesByApplication(1, database);

        // Every item is scanned and the index is overwritten on each match, so if several items
        // are flagged the last one wins.
        if (stackItems.size() > 0) {
            int i = 0;
            for (StackItem item : (ArrayList<StackItem>) stackItems) {
                if (item.getRoadChassis()) {
                    roadChassisIndex = i;
                }
                i++;
            }
        }
    }

    String getRoadChassisUnitId() {
        // Empty string when no item is marked.
        if (roadChassisIndex < 0) return "";
        return ((StackItem)stackItems.get(roadChassisIndex)).getUnitId();
    }

    void clearRoadChassis() {
        // Only forgets the index; the items keep their own road chassis flags.
        roadChassisIndex = -1;
    }

    void setMaxSize(int size) {
        // Takes effect the next time the add row is bound or clicked.
        maxSize = size;
    }

    /**
     * One extra row for the add control after all items.
     */
    @Override public int getItemCount() { return stackItems.size() + 1; }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is an item row; type 0 is the trailing add row at position size.
        if (position < stackItems.size()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Kept for the add row's click handler, which scrolls the list and looks up other holders
        // through it.
        this.recyclerView = recyclerView;
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder.getItemViewType() == 1) {
            // A new three-column grid and photo adapter are built on every bind, for this item's
            // photos.
            GridLayoutManager photoListLayout = new GridLayoutManager(holder.itemView.getContext(), 3);
            // The row shows its item's fields, and the photo adapter is given this row's position.
            // The stack number is 1-based, formatted with a fixed locale, so position 0 shows 1.
            PhotoAdapter photoListAdapter = new PhotoAdapter(((StackItem)stackItems.get(position)).getPhotoItems(), photoListener);

            ((StackItemHolder) holder).photoList.setLayoutManager(photoListLayout);
            ((StackItemHolder) holder).photoList.setAdapter(photoListAdapter);

            ((PhotoAdapter) Objects.requireNonNull(((StackItemHolder) holder).photoList.getAdapter())).setSelectedPosition(position);
            ((StackItemHolder) holder).unitIdInput.setText(((StackItem)stackItems.get(position)).getUnitId());
            ((StackItemHolder) holder).licensePlateInput.setText(((StackItem)stackItems.get(position)).getLicensePlate());
            ((StackItemHolder) holder).roadChassisCheck.setChecked(((StackItem)stackItems.get(position)).getRoadChassis());
            ((StackItemHolder) holder).damagedCheck.setChecked(((StackItem)stackItems.get(position)).getDamaged());
            ((StackItemHolder) holder).stackNumber.setText(String.format(Locale.US, "%d", position + 1));

            // Allow pressing Enter key on last item to submit the form
            if (holder.getAdapterPosition() == stackItems.size() - 1) {
                ((StackItemHolder) holder).licensePlateInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                ((StackItemHolder) holder).licensePlateInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }

            ((StackItemHolder) holder).roadChassisCheck.setOnCheckedChangeListener(null);
            ((StackItemHolder) holder).unitIdInput.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void afterTextChanged(Editable editable) { }

                // Writes each change back into the item at the holder's current adapter position,
                // so the list holds the latest unit id.
                @Override
                public void onTextChanged(final CharSequence s, int start, int before, int count) {
                    ((StackItem)stackItems.get(holder.getAdapterPosition())).setUnitId(s.toString());
                }
            });

            ((StackItemHolder) holder).licensePlateInput.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void afterTextChanged(Editable editable) { }

                // The same write-back for the license plate.
                @Override
                public void onTextChanged(final CharSequence s, int start, int before, int count) {
                    ((StackItem)stackItems.get(holder.getAdapterPosition())).setLicensePlate(s.toString());
                }
            });

            ((StackItemHolder) holder).roadChassisCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Trace with row 0 marked: checking row 2 clears item 0, refreshes row 0 with
                    // payload 1, marks item 2 and moves the index to 2. Unchecking row 2 then
                    // takes the else branch and resets the index to -1.
                    if (roadChassisIndex != holder.getAdapterPosition() && roadChassisIndex != -1) {
                        // Unchecking a row while a different row holds the mark changes nothing.
                        if (isChecked && roadChassisIndex >= 0) {
                            // Another item is already the road chassis: uncheck it and move the mark here
                            ((StackItem)stackItems.get(roadChassisIndex)).setRoadChassis(false);
                            // Payload 1 makes the three-argument onBindViewHolder only untick that
                            // row's box instead of rebinding it fully.
                            notifyItemChanged(roadChassisIndex, 1);

                            ((StackItem)stackItems.get(holder.getAdapterPosition())).setRoadChassis(true);
                            roadChassisIndex = holder.getAdapterPosition();
                        }
                    } else {
                        ((StackItem)stackItems.get(holder.getAdapterPosition())).setRoadChassis(isChecked);
                        // Either no row is marked yet or this row holds the mark: the item flag
                        // follows the box, and the index points here or is cleared.
                        roadChassisIndex = isChecked ? holder.getAdapterPosition() : -1;
                    }
                }
            });

            ((StackItemHolder) holder).damagedCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // Damaged has no exclusivity rule; the flag simply follows the box.
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                   ((StackItem)stackItems.get(holder.getAdapterPosition())).setDamaged(isChecked);
                }
            });
        } else {
            // Grey out Add Stack button if it reaches the limit size of the stack
            if (stackItems.size() >= maxSize) {
                ((AddStackHolder) holder).addButton.setBackgroundColor(Color.GRAY);
            } else {
                ((AddStackHolder) holder).addButton.setBackgroundColor(holder.itemView.getResources().getColor(R.color.colorButtonPrimary));
            }

            ((AddStackHolder) holder).addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Check if stack size reached its limit
                    if (stackItems.size() >= maxSize) {
                        // Only a warning; the add below is also blocked by its own size check.
                        Toast.makeText(view.getContext(), "You have reached the stack size limit", Toast.LENGTH_LONG).show();
                    }

                    // Only allow adding a new item on the stack if there is no item or the last item has not any empty unit id and also it does not reach its size limit
                    if (stackItems.size() == 0 || (stackItems.size() < maxSize && !((StackItem) stackItems.get(stackItems.size() - 1)).getUnitId().isEmpty())) {
                        // New items start blank with an empty photo list. Because the last unit id
                        // must be non-empty, repeated taps cannot pile up blank items. Example:
                        // with maxSize 5 and four items whose last has a unit id, a fifth is
                        // added, the size reaches 5 and the button turns grey.
                        stackItems.add(new StackItem("", "", false, false, new ArrayList<PhotoItem>()));

                        // Grey out Add Stack button if it reaches the limit size of the stack
                        if (stackItems.size() >= maxSize) {
                            ((AddStackHolder) holder).addButton.setBackgroundColor(Color.GRAY);
                            // Refreshes the add row, which now sits at position size.
                            notifyItemChanged(stackItems.size());
                        }

                        // Announces the new item at its index, then scrolls to the add row just
                        // below it.
                        notifyItemInserted(stackItems.size() - 1);
                        recyclerView.scrollToPosition(stackItems.size());

                        // The row two above the add row is the item that was last before this
                        // insert. Its plate input goes back to Next because it is no longer last.
                        // For example, after a third item is added the add row is at 3, so row 1
                        // is updated.
                        if (stackItems.size() > 1 && recyclerView.findViewHolderForAdapterPosition(holder.getAdapterPosition()) != null) {
                            // Allow pressing enter on the items before the item on the last one
                            ((StackItemHolder) Objects.requireNonNull(recyclerView.findViewHolderForAdapterPosition(holder.getAdapterPosition() - 2))).licensePlateInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List payloads) {
        // A non-empty payload takes the partial path; an Integer payload, which the road chassis
        // listener sends, only unticks the box.
        if (!payloads.isEmpty()) {
            if (payloads.get(0) instanceof Integer) {
                ((StackItemHolder)holder).roadChassisCheck.setChecked(false);
                Log.i("Notify", "Changed Road chassis checkmark");
            }
        } else {
            // With no payload, the default implementation falls through to the full two-argument
            // bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates an item row; any other type inflates the add row.
        if (viewType == 1) {
            return new StackItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.element_stack_item, parent, false));
        } else {
            return new AddStackHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.element_add_to_stack, parent, false));
        }
    }


    class StackItemHolder extends RecyclerView.ViewHolder {
        AutoCompleteTextView unitIdInput;
        ArrayAdapter unitIdAdapter;
        EditText licensePlateInput;
        CheckBox roadChassisCheck, damagedCheck;
        TextView stackNumber;
        RecyclerView photoList;

        StackItemHolder(View itemView) {
            super(itemView);
            unitIdInput = itemView.findViewById(R.id.stackUnitId);
            licensePlateInput = itemView.findViewById(R.id.stackLicensePlate);
            roadChassisCheck = itemView.findViewById(R.id.stackRoadChassisCheck);
            damagedCheck = itemView.findViewById(R.id.stackDamagedCheck);
            stackNumber = itemView.findViewById(R.id.stackNumber);
            photoList = itemView.findViewById(R.id.stackPhotosList);

            // Focus is requested on the unit id field as each item row is created.
            unitIdInput.requestFocus();

            // Each holder gets its own adapter over the shared suggestion list.
            unitIdAdapter = new ArrayAdapter<>(itemView.getContext(), R.layout.prefix_autocomplete_item, unitSuggestions);

            unitIdInput.setAdapter(unitIdAdapter);
        }
    }

    public class AddStackHolder extends RecyclerView.ViewHolder {
        /**
         * A layout, not a Button, serves as the add control; its background colour shows whether
         * adding is allowed.
         */
        ConstraintLayout addButton;

        AddStackHolder(View itemView) {
            super(itemView);
            addButton = itemView.findViewById(R.id.addToStackButton);
        }
    }
}
