package com.taltevo.android.vendor.modual.park.apply.event;

/**
 * The car brand and series chosen for a card application (id 0: typed in by hand).
 */
public class GetBrandEvent {
    public String carBrand;
    public String name;
    public long id;

    public GetBrandEvent(String carBrand, String name, long id) {
        this.carBrand = carBrand;
        this.name = name;
        this.id = id;
    }
}
