/*
 * Holds one store location's address, phone, coordinates and lookup distance, with a link back to
 * its chain region's Store. Every field is set one at a time through its setter. Java
 * serialization also writes the linked store along with the location, so Store has to be
 * serializable too.
 */
package com.dravoria.android.grocery.store;

import java.io.Serializable;

/**
 * One physical store of a chain region.
 */
public class StoreLocation implements Serializable {

    /**
     * Fixed so that serialized copies still read back after compatible edits; changing it makes
     * old copies fail with InvalidClassException.
     */
    private static final long serialVersionUID = -8046217794510452338L;

    private long storeLocationId;
    private String address;
    private String city;
    private String state;
    private String zip;
    private String phoneNumber;
    /**
     * Primitive doubles, so an unset coordinate reads as 0.0.
     */
    private double latitude;
    private double longitude;
    /**
     * Miles from the point the location was looked up from.
     */
    private Double distance;
    /**
     * The chain region this location belongs to. That store may hold this location in turn.
     */
    private Store store;

    public long getStoreLocationId() {
        return storeLocationId;
    }

    public void setStoreLocationId(long storeLocationId) {
        this.storeLocationId = storeLocationId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Null until setDistance has been called, because the field is a boxed Double; callers that
     * unbox it to double must check for null first.
     */
    public Double getDistance() {
        return distance;
    }

    /**
     * Takes a primitive, so once a distance is set this setter cannot clear it back to null.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    /**
     * Leaves out the store: the store prints its location, so printing it here would recurse.
     */
    @Override
    public String toString() {
        return "StoreLocation{" +
                "storeLocationId=" + storeLocationId +
                ", address='" + address + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", zip='" + zip + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", distance=" + distance +
                '}';
    }
}
