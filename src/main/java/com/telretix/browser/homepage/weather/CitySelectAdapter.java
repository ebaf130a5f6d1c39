/*
 * Same as the city list adapter: each String item becomes a CityItem showing that name. The
 * difference is in binding, which sets showArrow to false before setting the name, so every item
 * bound by this adapter has its showArrow flag off. Data items must be Strings.
 */
package com.telretix.browser.homepage.weather;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telretix.browser.base.BaseAdapter2;

/**
 * 城市列表的adapter
 */
public class CitySelectAdapter extends BaseAdapter2 {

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

	public CitySelectAdapter(Context ctx) {
		super(ctx);
	}

	public CityItem createView(Context context, String cityName,
			ViewGroup parent, int index) {
		return new CityItem(context);
	}

	public void bindCityView(View v, int index, String cityName) {
		CityItem cityItem = (CityItem) v;
		cityItem.showArrow = false;
		cityItem.setCityName(cityName);
	}
}
