/*
 * Shows a list of city-name strings as CityItem rows. newView builds a new CityItem on every call,
 * and bindView casts the given view back to CityItem and sets its name. Every data item must be a
 * String and every bound view a CityItem, or the casts throw.
 */
package com.telretix.browser.homepage.weather;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telretix.browser.base.BaseAdapter2;

/**
 * 城市列表的adapter
 */
public class CityListAdapter extends BaseAdapter2 {

	@Override
	public void bindView(View view, int pos, Object data) {
		String cityName = (String) data;
		bindCityView(view, pos, cityName);
	}

	@Override
	public View newView(Context context, Object data, ViewGroup parent,
			int pos) {
		String cityName = (String) data;
		return createView(context, cityName, parent, pos);
	}

	public CityListAdapter(Context ctx) {
		super(ctx);
	}

	public CityItem createView(Context context, String cityName,
			ViewGroup parent, int index) {
		return new CityItem(context);
	}

	public void bindCityView(View v, int index, String cityName) {
		CityItem cityItem = (CityItem) v;
		cityItem.setCityName(cityName);
	}
}
