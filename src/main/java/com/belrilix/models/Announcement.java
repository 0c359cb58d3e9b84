/*
 * Holds one announcement's id, title, description, date, featured image and attachment, rebuilt
 * from a Parcel and written back to one through writeToParcel. Both sides must keep the same field
 * order and types, an int followed by five strings, or values land in the wrong fields.
 * getFormattedDate turns the stored timestamp into a short English display date.
 */
package com.belrilix.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * An announcement. Parcelable, since the list passes it whole to the details screen.
 */
public class Announcement implements Parcelable {

    private int id;
    private String title;
    private String description;
    private String date;
    private String featuredImage;
    private String attachment;

    /**
     * Reads in exactly the order writeToParcel writes, so a new field has to be added at the same
     * place in both.
     */
    protected Announcement(Parcel in) {
        id = in.readInt();
        title = in.readString();
        description = in.readString();
        date = in.readString();
        featuredImage = in.readString();
        attachment = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild the object from a Parcel.
     */
    public static final Creator<Announcement> CREATOR = new Creator<Announcement>() {
        @Override
        public Announcement createFromParcel(Parcel in) {
            return new Announcement(in);
        }

        @Override
        public Announcement[] newArray(int size) {
            return new Announcement[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(date);
        dest.writeString(featuredImage);
        dest.writeString(attachment);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getFeaturedImage() {
        return featuredImage;
    }

    public String getAttachment() {
        return attachment;
    }

    /**
     * "2026-12-01T10:00:00" gives "01 Dec 2026"; a date that does not parse is returned as it is.
     */
    public String getFormattedDate() {
        try {
            // Locale.ENGLISH keeps parsing and month names independent of the device language, and
            // new formatters on each call mean no SimpleDateFormat instance is shared between
            // threads.
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat output = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            return output.format(input.parse(date));
        } catch (ParseException e) {
            // For example, a value without the 'T' time part fails the input pattern and is shown
            // as stored.
            return date;
        }
    }
}
