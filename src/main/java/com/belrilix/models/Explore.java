package com.belrilix.models;

import java.util.ArrayList;

/**
 * An explore category with its tile colour ("#RRGGBB" or a colour name) and its places.
 */
public class Explore {

    private String name;
    private String color;
    private ArrayList<ExplorePlace> places;

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }

    public ArrayList<ExplorePlace> getPlaces() {
        return places;
    }
}
