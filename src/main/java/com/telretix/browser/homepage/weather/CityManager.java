/*
 * Thin front over the shared CityDatabase, reached through a lazily created singleton. init must
 * be called before any lookup, because it fetches and initializes the database. The two list
 * lookups also log how many milliseconds their query took. DB_PATH names city.db in the app's
 * files directory and is read by CityDatabase.init.
 */
package com.telretix.browser.homepage.weather;

import android.content.Context;

import com.telretix.browser.JuziApp;
import com.telretix.browser.utils.LogUtil;

import java.util.List;

public class CityManager {

	private CityDatabase cityDatabase;

	/**
	 * Computed once, when the class loads, so JuziApp.getInstance() must already return the app by
	 * then.
	 */
	public static String DB_PATH = JuziApp.getInstance().getFilesDir()
			+ "/city.db";

	private static CityManager instance;

	public void init(Context context) {
		cityDatabase = CityDatabase.getInstance();
		cityDatabase.init();
	}

	private CityManager() {

	}

	public static CityManager getInstance() {
		if (instance == null) {
			instance = new CityManager();
		}
		return instance;
	}

	public List<String> getCityChildList(String parentName) {
		long startTime = System.currentTimeMillis();
		List<String> data = cityDatabase.getCitiesByProvince(parentName);
		LogUtil.debug("CityManager", "getChildList time:"
				+ String.valueOf(System.currentTimeMillis() - startTime));
		return data;
	}

	public List<String> getDistrictList(String cityName) {
		long startTime = System.currentTimeMillis();
		List<String> data = cityDatabase.getDistrictsByCity(cityName);
		// The log label says getChildList here too, so search for that text to find both timings.
		LogUtil.debug("CityManager", "getChildList time:"
				+ String.valueOf(System.currentTimeMillis() - startTime));
		return data;
	}

	public List<CityInfo> searchCity(String cityName) {
		return cityDatabase.searchCities(cityName);
	}

	public boolean hasCity(String cityName) {
		return cityDatabase.hasCity(cityName);
	}
}
