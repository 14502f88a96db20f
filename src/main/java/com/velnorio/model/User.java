/*
 * Account profile for a user: contact details, location, portrait names and hashes, and the user's
 * gateways. The constructor starts the gateway list empty, and a gateway is looked up either by
 * position or by device id. getLocation joins the country, province and city fields into one
 * display string, in an order that depends on the UI language.
 */
package com.velnorio.model;

import java.util.ArrayList;
import java.util.List;

public class User {
    private String city;
    private String country;
    private String email;
    /**
     * Never null after construction, but setGateways stores whatever list it is given, and a null
     * list would make both lookups throw.
     */
    private List<Gateway> gateways;
    private String id;
    private String localPortraitMD5;
    private String localPortraitName;
    private String phone;
    private String province;
    private String serverPortraitMD5;
    private String serverPortraitName;
    private String username;

    public User() {
        this.gateways = new ArrayList<>();
    }

    public String getCity() {
        return this.city;
    }

    public String getCountry() {
        return this.country;
    }

    public String getEmail() {
        return this.email;
    }

    /**
     * Delegates to List.get, so an index outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public Gateway getGateway(int index) {
        return this.gateways.get(index);
    }

    /**
     * Linear scan that returns the first gateway whose device id equals the argument. It returns
     * null when none matches or the list is empty, and a later duplicate is never returned.
     */
    public Gateway getGateway(String deviceId) {
        for (int i = 0; i < this.gateways.size(); i++) {
            if (this.gateways.get(i).getDeviceId().equals(deviceId)) {
                return this.gateways.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the stored list itself, so adding or removing through it changes this user's
     * gateways.
     */
    public List<Gateway> getGateways() {
        return this.gateways;
    }

    public String getId() {
        return this.id;
    }

    public String getLocalPortraitMD5() {
        return this.localPortraitMD5;
    }

    public String getLocalPortraitName() {
        return this.localPortraitName;
    }

    /**
     * Returns "" when any of country, province or city holds the text "null". The fields
     * themselves must not be null, or the equals calls throw.
     */
    public String getLocation(String appUiLanguage) {
        String result = "";
        if (this.country.equals("null") || this.province.equals("null") || this.city.equals("null")) {
            return result;
        }
        // For "zh" the parts join country first with no separator: country A, province B, city C
        // give "ABC". Any other language puts the city first with single spaces: "C B A".
        if (appUiLanguage.equals("zh")) {
            return this.country + this.province + this.city;
        }
        return this.city + " " + this.province + " " + this.country;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getProvince() {
        return this.province;
    }

    public String getServerPortraitMD5() {
        return this.serverPortraitMD5;
    }

    public String getServerPortraitName() {
        return this.serverPortraitName;
    }

    public String getUsername() {
        return this.username;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setGateways(List<Gateway> gateways) {
        this.gateways = gateways;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocalPortraitMD5(String localPortraitMD5) {
        this.localPortraitMD5 = localPortraitMD5;
    }

    public void setLocalPortraitName(String localPortraitName) {
        this.localPortraitName = localPortraitName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setServerPortraitMD5(String serverPortraitMD5) {
        this.serverPortraitMD5 = serverPortraitMD5;
    }

    public void setServerPortraitName(String serverPortraitName) {
        this.serverPortraitName = serverPortraitName;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
