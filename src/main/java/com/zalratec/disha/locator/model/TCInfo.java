/*
 * Holds one training centre's name, address, coordinates and the ids of the state, district and
 * tehsil it sits in, and hands it to the map clustering library as a ClusterItem. The library
 * reads the position, title and snippet through the three overridden methods, which map to the
 * coordinates, name and address. The other getters and setters are plain field access. The id has
 * a getter but no setter, so only the full constructor sets it.
 */
package com.zalratec.disha.locator.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A training centre. It is handed between screens as JSON, so it keeps only plain fields; its map
 * position is made from latitude and longitude when asked for.
 */
public class TCInfo implements ClusterItem {
    private String name;
    private String address;
    private Double latitude;
    private Double longitude;
    private Integer state;
    private Integer district;
    private Integer tehsil;
    private Integer id;

    public TCInfo() {
    }

    public TCInfo(String name, String address, Double latitude, Double longitude, Integer state,
                  Integer district, Integer tehsil, Integer id) {
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.state = state;
        this.district = district;
        this.tehsil = tehsil;
        this.id = id;
    }

    @Override
    public LatLng getPosition() {
        // A new LatLng is built from the two boxed fields on every call, so both must be set
        // before the map asks. A null latitude or longitude throws NullPointerException on
        // unboxing.
        return new LatLng(latitude, longitude);
    }

    @Override
    public String getTitle() {
        return name;
    }

    @Override
    public String getSnippet() {
        return address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Integer getDistrict() {
        return district;
    }

    public void setDistrict(Integer district) {
        this.district = district;
    }

    public Integer getTehsil() {
        return tehsil;
    }

    public void setTehsil(Integer tehsil) {
        this.tehsil = tehsil;
    }

    /**
     * Centres made with TestSupport.centre pass null here, so callers must not unbox it without a
     * check.
     */
    public Integer getId() {
        return id;
    }
}
