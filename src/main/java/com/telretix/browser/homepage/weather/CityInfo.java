package com.telretix.browser.homepage.weather;

/**
 * Filled by CityDatabase, with city from parent1 and province from parent2. id is set only by
 * getCityById.
 */
public class CityInfo {
	// 城市id
	public int id = 0;
	// 城市名字
	public String name;
	// 所在市区域
	public String city;
	// 所在省
	public String province;
}
