package com.velnorio.model;

/**
 * A district of a city; its zipcode is what the location choice sends.
 */
public class District {

    private String zipcode;

    public District() {}

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}
