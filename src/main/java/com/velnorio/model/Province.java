/*
 * Mutable bean that pairs a province name with its City list; both fields stay null until set, and
 * the setter keeps the list reference it is given.
 */
package com.velnorio.model;

import java.util.List;

/**
 * A province with its cities.
 */
public class Province {

    private String name;

    private List<City> cityList;

    public Province() {}

    public List<City> getCityList() {
        return cityList;
    }

    public String getName() {
        return name;
    }

    public void setCityList(List<City> cityList) {
        this.cityList = cityList;
    }

    public void setName(String name) {
        this.name = name;
    }
}
