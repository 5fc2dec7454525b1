// Stand-in for the Baidu search SDK (not served by any registry): what lies at a point; without map data, its
// coordinates written as its address (also as its street), and no POIs.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;
import java.util.Locale;

public class ReverseGeoCodeResult extends SearchResult {

    private String address;
    private AddressComponent addressDetail;
    private LatLng location;
    private List<PoiInfo> poiList;

    ReverseGeoCodeResult(LatLng location) {
        this.location = location;
        address = String.format(Locale.US, "%.5f°%s, %.5f°%s", Math.abs(location.latitude), location.latitude < 0 ? "S" : "N",
                Math.abs(location.longitude), location.longitude < 0 ? "W" : "E");
        addressDetail = new AddressComponent();
        addressDetail.street = address;
    }

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public LatLng getLocation() {
        return location;
    }

    public List<PoiInfo> getPoiList() {
        return poiList;
    }

    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }
}
