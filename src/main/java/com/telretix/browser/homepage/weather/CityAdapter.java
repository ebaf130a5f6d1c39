/*
 * Turns a list of city-name strings into CityItem rows for BaseAdapter2. newView creates a bare
 * CityItem, and bindView casts the data to String, sets the row text and marks label rows as
 * highlighted.
 */
package com.telretix.browser.homepage.weather;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.telretix.browser.base.BaseAdapter2;

public class CityAdapter extends BaseAdapter2 {
  public CityAdapter(Context context) {
    super(context);
  }

  @Override
  public void bindView(View view, int position, Object data) {
    bindCityItem(view, position, (String) data);
  }

  @Override
  public View newView(Context context, Object data, ViewGroup parent, int position) {
    return newCityItem(context, (String) data, parent, position);
  }

  public CityItem newCityItem(Context context, String cityName, ViewGroup parent, int position) {
    return new CityItem(context);
  }

  public void bindCityItem(View view, int position, String cityName) {
    CityItem cityItem = (CityItem) view;
    // A row is highlighted when it equals the escaped literal or contains 所有城市. Every other row is
    // set back to false, so a reused view keeps no stale highlight.
    cityItem.highlighted = (TextUtils.equals(cityName, "\u70ed\u95e8\u57ce\u5e02") || cityName.contains("所有城市"));
    cityItem.setCityName(cityName);
  }
}
