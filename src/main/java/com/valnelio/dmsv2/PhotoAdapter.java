/*
 * Shows photo thumbnails from the listener's photo directory, followed by one extra cell that
 * opens the camera. Tapping that cell builds a timestamped JPEG path, reports its content URI and
 * the current selectedPosition through onCaptureStarted, and launches the camera with request code
 * 560, so the host activity gets the result. Tapping a thumbnail reports its filename, and a long
 * press reports the item, this adapter and its position. addPhoto appends to the shared list and
 * inserts the new row just ahead of the camera cell.
 */
package com.valnelio.dmsv2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.valnelio.dmsv2.ObjectModels.PhotoItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    private final PhotoActionListener listener;
    private int selectedPosition = -1;
    /**
     * Held by reference; getPhotos returns this same list.
     */
    ArrayList photos;
    /**
     * Set in the constructor so the anonymous listeners can pass the adapter to onPhotoLongClick.
     */
    public PhotoAdapter self;

    PhotoAdapter (ArrayList photos, PhotoActionListener listener) {
        this.photos = photos;
        this.listener = listener;
        self = this;
    }

    void addPhoto(PhotoItem item) {
        photos.add(item);
        Log.i("Item Inserted", "filename: " + item.getFilename() + " thumbnail filename: " + item.getThumbnail());
        // Example: with 3 photos the new one lands at index 3 and the camera cell moves from 3 to
        // 4.
        notifyItemInserted(photos.size() - 1);
    }

    public ArrayList getPhotos() {
        return photos;
    }

    /**
     * Used only to name and report the next capture; nothing is redrawn.
     */
    void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the "add photo" button
        return photos.size() + 1;
    }

    @Override
    public void onBindViewHolder(final PhotoViewHolder holder, final int position) {

        // Only position photos.size() reaches this branch, as getItemCount is one more than the
        // photo count.
        if (position >= photos.size()) {
            holder.thumbnailView.setImageDrawable(holder.itemView.getContext().getDrawable(R.drawable.add_photo_icon));
            // Clears a long-press listener that a recycled photo cell may still carry.
            holder.thumbnailView.setOnLongClickListener(null);

            holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("TAG", "Clicked Camera");

                    // Setup output file location and filename

                    File file = new File(listener.getPhotoDirectory() + "/R" + selectedPosition + "_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".jpg");
                    // The file name is "R", then selectedPosition, an underscore and a 14-digit
                    // timestamp, so -1 gives "R-1_"; Locale.US keeps the digits ASCII. The
                    // authority must match a FileProvider the app declares, and the file must lie
                    // under a path it shares, or getUriForFile throws IllegalArgumentException.
                    Uri uri = FileProvider.getUriForFile(v.getContext(), "com.valnelio.dmsv2.provider", file);

                    // Called before the camera starts, so the host already has the URI when the
                    // result comes back.
                    listener.onCaptureStarted(uri, selectedPosition);

                    // The intent is started from the view's context cast to Activity, so this cell
                    // must sit in an activity's view tree.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    ((Activity) v.getContext()).startActivityForResult(intent, 560);

                }
            });

        } else {
            // Decoded from disk on each bind; decodeFile returns null for a missing or unreadable
            // file, which leaves the cell without an image.
            holder.thumbnailView.setImageBitmap(BitmapFactory.decodeFile(listener.getPhotoDirectory() + File.separator + ((PhotoItem) photos.get(holder.getAdapterPosition())).getThumbnail()));

            // Clears listeners left over from the camera cell before new ones are set.
            holder.thumbnailView.setOnClickListener(null);
            holder.thumbnailView.setOnLongClickListener(null);

            holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks read getAdapterPosition at click time, so after insertions they still
                    // reach the right photo; the bound position appears only in the log.
                    Log.d("TAG", "Clicked photo " + position + " Filename: " + ((PhotoItem) photos.get(holder.getAdapterPosition())).getFilename());
                    // Both the position and the darken colour are passed as 0.
                    listener.onPhotoClick(((PhotoItem) photos.get(holder.getAdapterPosition())).getFilename(), 0, 0);
                }
            });

            holder.thumbnailView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onPhotoLongClick((PhotoItem) photos.get(holder.getAdapterPosition()), self, holder.getAdapterPosition());
                    return true;
                }
            });
        }

    }

    @Override
    public PhotoViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_icon_comfortable, parent, false);
        return new PhotoViewHolder(view);
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnailView;

        PhotoViewHolder(View v) {
            super(v);

            thumbnailView= v.findViewById(R.id.thumbnail_view);
        }

    }
}
