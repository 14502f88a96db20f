package com.velnorio.model;

/**
 * A country of the location list. code is the two-letter country code, which also names the
 * asset holding its provinces.
 */
public class Country {

    private String code;
    private String name;
    private String nameCN;

    public Country() {}

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getNameCN() {
        return nameCN;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNameCN(String nameCN) {
        this.nameCN = nameCN;
    }
}
