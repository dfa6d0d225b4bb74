/*
 * Holds a photo's filename and thumbnail strings and can travel either as an Android Parcelable or
 * through Java serialization. writeToParcel writes filename then thumbnail, and the Parcel
 * constructor reads them back in that order through CREATOR.
 */
package com.valnelio.dmsv2.ObjectModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PhotoItem implements Parcelable, Serializable {
    private String filename;
    private String thumbnail;

    /**
     * Leaves both fields null until the setters are called.
     */
    public PhotoItem() {
    }

    public String getFilename() {
        return filename;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.filename);
        dest.writeString(this.thumbnail);
    }

    public PhotoItem(String filename, String thumbnail) {
        this.filename = filename;
        this.thumbnail = thumbnail;
    }

    /**
     * Order must match writeToParcel, filename before thumbnail, or the two values swap.
     */
    protected PhotoItem(Parcel in) {
        this.filename = in.readString();
        this.thumbnail = in.readString();
    }

    /**
     * Used by Android to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<PhotoItem> CREATOR = new Creator<PhotoItem>() {
        @Override
        public PhotoItem createFromParcel(Parcel source) {
            return new PhotoItem(source);
        }

        @Override
        public PhotoItem[] newArray(int size) {
            return new PhotoItem[size];
        }
    };
}
