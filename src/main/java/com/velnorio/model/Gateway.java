package com.velnorio.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A Wi-Fi gateway with the boiler and thermostats behind it. The boiler is created with the
 * gateway, so getBoiler never returns null; the thermostat list starts empty, not null.
 */
public class Gateway {
    private boolean autoDaylightSavingTime;
    private Boiler boiler;
    private String deviceId;
    private String host;
    private String localImageName;
    private String location;
    private String name;
    private boolean online;
    private int outdoorTemperature;
    private int outdoorTempSource;
    private String outdoorWeather = "";
    private String port;
    private String projectCode;
    private boolean receiverOnline;
    private String serverImageMD5;
    private String serverImageName = "null";
    private List<Thermostat> thermostats;
    /**
     * Seconds east of UTC, e.g. 28800 for UTC+8.
     */
    private int timeZone;
    private int versionCode;
    private String webWeatherLocation;

    public Gateway() {
        this.boiler = new Boiler();
        this.thermostats = new ArrayList<>();
    }

    /**
     * Sets the identity, connection and image fields; the boiler, thermostats and weather are
     * left unchanged.
     */
    public void init(String deviceId, String host, String port, String name, boolean online,
                     String serverImageMD5, String serverImageName, String localImageName,
                     String projectCode, int versionCode) {
        this.deviceId = deviceId;
        this.host = host;
        this.port = port;
        this.name = name;
        this.online = online;
        this.serverImageMD5 = serverImageMD5;
        this.serverImageName = serverImageName;
        this.localImageName = localImageName;
        this.projectCode = projectCode;
        this.versionCode = versionCode;
    }

    public Boiler getBoiler() {
        return this.boiler;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getHost() {
        return this.host;
    }

    public String getLocalImageName() {
        return this.localImageName;
    }

    public String getLocation() {
        return this.location;
    }

    public String getName() {
        return this.name;
    }

    public int getOutdoorTemperature() {
        return this.outdoorTemperature;
    }

    public int getOutdoorTempSource() {
        return this.outdoorTempSource;
    }

    /**
     * A weather icon code such as "10d"; empty until setWeather is called.
     */
    public String getOutdoorWeather() {
        return this.outdoorWeather;
    }

    public String getPort() {
        return this.port;
    }

    public String getProjectCode() {
        return this.projectCode;
    }

    /**
     * The literal text "null" means the server has no image.
     */
    public String getServerImageName() {
        return this.serverImageName;
    }

    /**
     * Throws IndexOutOfBoundsException when index is outside the list.
     */
    public Thermostat getThermostat(int index) {
        return this.thermostats.get(index);
    }

    /**
     * Returns the first thermostat whose id matches, or null if none does.
     */
    public Thermostat getThermostat(String deviceId) {
        for (int i = 0; i < this.thermostats.size(); i++) {
            if (this.thermostats.get(i).getDeviceId().equals(deviceId)) {
                return this.thermostats.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the live list, so adding or removing entries here changes this gateway.
     */
    public List<Thermostat> getThermostats() {
        return this.thermostats;
    }

    public int getTimeZone() {
        return this.timeZone;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public String getWebWeatherLocation() {
        return this.webWeatherLocation;
    }

    public boolean isAutoDaylightSavingTime() {
        return this.autoDaylightSavingTime;
    }

    public boolean isOnline() {
        return this.online;
    }

    public boolean isReceiverOnline() {
        return this.receiverOnline;
    }

    public void setAutoDaylightSavingTime(boolean autoDaylightSavingTime) {
        this.autoDaylightSavingTime = autoDaylightSavingTime;
    }

    public void setBoiler(Boiler boiler) {
        this.boiler = boiler;
    }

    public void setLocalImageName(String localImageName) {
        this.localImageName = localImageName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOutdoorTempSource(int outdoorTempSource) {
        this.outdoorTempSource = outdoorTempSource;
    }

    public void setReceiverOnline(boolean receiverOnline) {
        this.receiverOnline = receiverOnline;
    }

    public void setServerImageMD5(String serverImageMD5) {
        this.serverImageMD5 = serverImageMD5;
    }

    public void setServerImageName(String serverImageName) {
        this.serverImageName = serverImageName;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    /**
     * Stores the outdoor temperature, the weather icon code and the location reported with them.
     */
    public void setWeather(int outdoorTemperature, String outdoorWeather, String location) {
        this.outdoorTemperature = outdoorTemperature;
        this.outdoorWeather = outdoorWeather;
        this.location = location;
    }

    public void setWebWeatherLocation(String webWeatherLocation) {
        this.webWeatherLocation = webWeatherLocation;
    }
}
