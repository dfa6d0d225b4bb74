/*
 * Holds a list of estimate photos together with a photo count, and carries both across Android
 * Parcels. The count is written first and the list second. The Parcel constructor reads them back
 * in that same order.
 */
package com.valnelio.dmsv2.ObjectModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PhotosResponse implements Parcelable {

    private final List<EstimatePhotos> Photos;
    private final int PhotoCount;

    public PhotosResponse(int photoCount, List<EstimatePhotos> photos) {
        PhotoCount = photoCount;
        Photos = photos;
    }

    public List<EstimatePhotos> getPhotos() { return Photos; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(PhotoCount);
        // Each element is written by its own writeToParcel, so reading the list back needs
        // EstimatePhotos.CREATOR, as the Parcel constructor uses.
        dest.writeTypedList(Photos);
    }

    protected PhotosResponse(Parcel in) {
        PhotoCount = in.readInt();
        Photos = in.createTypedArrayList(EstimatePhotos.CREATOR);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotosResponse> CREATOR = new Creator<PhotosResponse>() {
        @Override
        public PhotosResponse createFromParcel(Parcel in) {
            return new PhotosResponse(in);
        }

        @Override
        public PhotosResponse[] newArray(int size) {
            return new PhotosResponse[size];
        }
    };
}
