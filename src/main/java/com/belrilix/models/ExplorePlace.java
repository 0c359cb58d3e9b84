package com.belrilix.models;

/**
 * A place of an explore category. All values, the coordinates too, are strings.
 */
public class ExplorePlace {

    private String pointOfInterest;
    private String category;
    private String distance;
    private String latitude;
    private String longitude;

    public String getPointOfInterest() {
        return pointOfInterest;
    }

    public String getCategory() {
        return category;
    }

    public String getDistance() {
        return distance;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
