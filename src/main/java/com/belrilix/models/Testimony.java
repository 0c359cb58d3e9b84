/*
 * Holds one testimony's id, date, name, title, body text and view count, and passes through a
 * Parcel field by field. The Parcel constructor and writeToParcel must use the same order and
 * types, an int, then four strings, then an int, or the rebuilt object gets shifted values.
 */
package com.belrilix.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A testimony. Parcelable, since the list passes it whole to the details screen.
 */
public class Testimony implements Parcelable {

    private int id;
    private String date;
    private String name;
    private String title;
    private String testimony;
    private int views;

    /**
     * Reads in the order writeToParcel writes, so both must change together.
     */
    protected Testimony(Parcel in) {
        id = in.readInt();
        date = in.readString();
        name = in.readString();
        title = in.readString();
        testimony = in.readString();
        views = in.readInt();
    }

    /**
     * Android finds this static field by the name CREATOR when it unparcels a Testimony.
     */
    public static final Creator<Testimony> CREATOR = new Creator<Testimony>() {
        @Override
        public Testimony createFromParcel(Parcel in) {
            return new Testimony(in);
        }

        @Override
        public Testimony[] newArray(int size) {
            return new Testimony[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(date);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(testimony);
        dest.writeInt(views);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getTestimony() {
        return testimony;
    }
}
