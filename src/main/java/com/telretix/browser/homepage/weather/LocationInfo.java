/*
 * Mutable holder for a location's name, city and district strings.
 */
package com.telretix.browser.homepage.weather;

public class LocationInfo {
    public String name;
    public String city;
    public String district;
}
