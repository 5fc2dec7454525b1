/*
 * The two picture sources, camera or album, that PicturePickerWithoutCrop is started with.
 */
package com.taltevo.android.gallery.picturepicker;

public enum PickerType {
    TYPE_CAMERA, TYPE_ALBUM
}
