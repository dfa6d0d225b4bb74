/*
 * A Parcelable pair of an estimate line number and a photo URL, both kept as strings.
 * writeToParcel and the Parcel constructor must handle the fields in the same order.
 */
package com.valnelio.dmsv2.ObjectModels;

import android.os.Parcel;
import android.os.Parcelable;

public class EstimatePhotos implements Parcelable {
    private String LineNumber;
    private String PhotoUrl;

    public EstimatePhotos(String LineNumber, String PhotoUrl){
        this.LineNumber = LineNumber;
        this.PhotoUrl = PhotoUrl;
    }

    public String getLineNumber() {
        return LineNumber;
    }

    public String getPhotoUrl() {
        return PhotoUrl;
    }

    public void setLineNumber(String lineNumber) {
        LineNumber = lineNumber;
    }

    public void setPhotoUrl(String photoUrl) {
        PhotoUrl = photoUrl;
    }

    /**
     * LineNumber is written before PhotoUrl; the Parcel constructor reads them in that same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(LineNumber);
        dest.writeString(PhotoUrl);
    }

    public static final Creator<EstimatePhotos> CREATOR = new Creator<EstimatePhotos>() {
        @Override
        public EstimatePhotos createFromParcel(Parcel in) {
            return new EstimatePhotos(in);
        }

        @Override
        public EstimatePhotos[] newArray(int size) {
            return new EstimatePhotos[size];
        }
    };

    /**
     * Reads in the order writeToParcel wrote, so reordering either side swaps the two values.
     */
    protected EstimatePhotos(Parcel in){
        LineNumber = in.readString();
        PhotoUrl = in.readString();
    }


    /**
     * Zero because no file descriptors or other special objects are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
