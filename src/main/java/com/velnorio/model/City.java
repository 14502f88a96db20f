/*
 * Plain holder for a city's name, an owmId string and its list of District entries. It is filled
 * either field by field or all at once through the three-argument constructor.
 */
package com.velnorio.model;

import java.util.List;

public class City {

    private String name;
    private String owmId;

    private List<District> districtList;

    public City() {}

    /**
     * Keeps the given list reference, so later changes to that list show through getDistrictList.
     */
    public City(String name, String owmId, List<District> districtList) {
        this.name = name;
        this.owmId = owmId;
        this.districtList = districtList;
    }

    public List<District> getDistrictList() {
        return districtList;
    }

    public String getName() {
        return name;
    }

    public String getOwmId() {
        return owmId;
    }

    public void setDistrictList(List<District> districtList) {
        this.districtList = districtList;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOwmId(String owmId) {
        this.owmId = owmId;
    }

    @Override
    public String toString() {
        // Leaves owmId out, so two cities that differ only in owmId print the same.
        return "CityModel [name=" + name + ", districtList=" + districtList + "]";
    }
}
