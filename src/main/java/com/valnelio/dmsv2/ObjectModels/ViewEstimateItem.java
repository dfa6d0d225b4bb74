/*
 * Pairs a text value with a list of photos and passes both across Android Parcels, writing the
 * text and then the list. The photo list is transient, so Gson leaves it out, but the Parcel path
 * still carries it.
 */
package com.valnelio.dmsv2.ObjectModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ViewEstimateItem implements Parcelable {

    private String data;
    private transient ArrayList<PhotoItem> photoItems;


    public ViewEstimateItem(String data, ArrayList<PhotoItem> photoItems){
        this.data = data;
        // Keeps the caller's list itself rather than a copy, so later changes to that list show
        // here; a null list makes getPhotoItem throw.
        this.photoItems = photoItems;

    }

    public String getData() {
        return data;
    }

    public PhotoItem getPhotoItem(int index) {
        // An index that is negative, or at least the list size, gives null instead of an
        // exception.
        if(index < photoItems.size() && index >= 0) {
            return photoItems.get(index);
        } else {
            return null;
        }
    }

    public ArrayList<PhotoItem> getPhotoItems() {
        return photoItems;
    }




    public void setData(String data) {
        this.data = data;
    }

    public void setPhotoItems(ArrayList<PhotoItem> photoItems) {
        this.photoItems = photoItems;
    }



    /**
     * Restores data and photoItems in the order writeToParcel wrote them.
     */
    protected ViewEstimateItem(Parcel in) {
        data = in.readString();
        photoItems = in.readArrayList(PhotoItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
        dest.writeList(photoItems);
    }

    public static final Creator<ViewEstimateItem> CREATOR = new Creator<ViewEstimateItem>() {
        @Override
        public ViewEstimateItem createFromParcel(Parcel in) {
            return new ViewEstimateItem(in);
        }

        @Override
        public ViewEstimateItem[] newArray(int size) {
            return new ViewEstimateItem[size];
        }
    };
}
