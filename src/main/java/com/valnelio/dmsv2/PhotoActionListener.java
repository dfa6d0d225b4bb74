/*
 * Callbacks a photo list uses to reach its host for refreshes, taps, long presses, selection,
 * camera captures and the photo directory.
 */
package com.valnelio.dmsv2;

import android.net.Uri;

import com.valnelio.dmsv2.ObjectModels.PhotoItem;

interface PhotoActionListener {
    void onRefreshRequested();
    void onPhotoClick(String photoFilename, int position, int darkenColor);
    void onPhotoLongClick(PhotoItem photoItem, PhotoAdapter photoAdapter, int position);
    void onSelectionChanged(Object position);
    void onCaptureStarted(Uri uri, int position);
    String getPhotoDirectory();
}
