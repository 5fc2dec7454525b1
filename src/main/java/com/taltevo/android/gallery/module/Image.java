/*
 * A Parcelable pair of strings: a path or URL, and a file name that the one-argument constructor
 * leaves null. writeToParcel and the Parcel constructor must handle the two fields in the same
 * order.
 */
package com.taltevo.android.gallery.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture passed between the choosers, editors and the viewer: a local path or a URL, and
 * an optional file name.
 */
public class Image implements Parcelable {

    public String fileName;
    public String urlPath;

    public Image(String urlPath) {
        this.urlPath = urlPath;
    }

    public Image(String fileName, String urlPath) {
        this.fileName = fileName;
        this.urlPath = urlPath;
    }

    /**
     * Read order must match writeToParcel: fileName first, then urlPath. Changing only one side
     * swaps the values.
     */
    protected Image(Parcel in) {
        fileName = in.readString();
        urlPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(urlPath);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Parcelable requires this public static field named CREATOR to rebuild instances.
     */
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
