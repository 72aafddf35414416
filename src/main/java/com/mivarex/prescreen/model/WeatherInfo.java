package com.mivarex.prescreen.model;

/**
 * One row of the weather provider: the city and the current weather (description and temperature).
 */
public class WeatherInfo {
    private final String cityName;
    private final String description;
    private final String temperature;

    public WeatherInfo(String cityName, String description, String temperature) {
        this.cityName = cityName;
        this.description = description;
        this.temperature = temperature;
    }

    public String getCityName() {
        return cityName;
    }

    /**
     * The weather line of the header, e.g. "Sunny 25°".
     */
    public String getWeather() {
        return description + " " + temperature;
    }

    @Override
    public String toString() {
        return "WeatherInfo{cityName='" + cityName + "', description='" + description
                + "', temperature='" + temperature + "'}";
    }
}
