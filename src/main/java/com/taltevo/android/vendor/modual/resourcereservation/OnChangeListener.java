package com.taltevo.android.vendor.modual.resourcereservation;

/**
 * A change of the goods picked for a reservation: the price difference, the row and the count
 * still available.
 */
public interface OnChangeListener {
    void onChange(double price, Integer position, int count);
}
