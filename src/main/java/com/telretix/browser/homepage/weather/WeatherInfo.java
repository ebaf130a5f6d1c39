/*
 * Parsed weather values; every numeric field starts at -100, which the parser treats as unknown.
 */
package com.telretix.browser.homepage.weather;

public class WeatherInfo {
  public String weather;
  public int currentTemp = -100;
  public int lowTemp = -100;
  public int highTemp = -100;
  public int pm25 = -100;
  public String city;
}
