package ru.lorneno.lorneno.models;

import android.os.Parcel;
import android.os.Parcelable;

// A photo; Parcelable to travel in an intent extra.
public class Photo implements Parcelable {

    private int id;
    private String thumb;
    private String full;

    public Photo() {
    }

    private Photo(Parcel in) {
        id = in.readInt();
        thumb = in.readString();
        full = in.readString();
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getFull() {
        return full;
    }

    public void setFull(String full) {
        this.full = full;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(thumb);
        dest.writeString(full);
    }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
}
