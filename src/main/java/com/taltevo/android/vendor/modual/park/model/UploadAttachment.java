/*
 * Carries an attachment's type byte, url and uri between components as a Parcelable.
 */
package com.taltevo.android.vendor.modual.park.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An uploaded licence photo of a card application: its content type and where it was stored.
 */
public class UploadAttachment implements Parcelable {
    public byte type;
    public String url;
    public String uri;

    public UploadAttachment() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them (type, url, uri); changing one
     * order without the other mixes up the fields.
     */
    protected UploadAttachment(Parcel in) {
        type = in.readByte();
        url = in.readString();
        uri = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<UploadAttachment> CREATOR = new Creator<UploadAttachment>() {
        @Override
        public UploadAttachment createFromParcel(Parcel in) {
            return new UploadAttachment(in);
        }

        @Override
        public UploadAttachment[] newArray(int size) {
            return new UploadAttachment[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(type);
        dest.writeString(url);
        dest.writeString(uri);
    }
}
