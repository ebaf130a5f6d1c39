/*
 * Turns CityInfo records into CityItem rows that read province, city and name, joined by " - ",
 * and are never highlighted.
 */
package com.telretix.browser.homepage.weather;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telretix.browser.base.BaseAdapter2;

public class LocationAdapter extends BaseAdapter2 {
  public LocationAdapter(Context context) {
    super(context);
  }

  @Override
  public void bindView(View view, int position, Object data) {
    bindLocationItem(view, position, (CityInfo) data);
  }

  @Override
  public View newView(Context context, Object data, ViewGroup parent, int position) {
    return newLocationItem(context, (CityInfo) data, parent, position);
  }

  /**
   * A fresh CityItem is made for each row; the data and position arguments are not used.
   */
  public CityItem newLocationItem(Context context, CityInfo cityInfo, ViewGroup parent, int position) {
    return new CityItem(context);
  }

  public void bindLocationItem(View view, int position, CityInfo cityInfo) {
    CityItem cityItem = (CityItem) view;
    // highlighted is cleared on every bind, so no row keeps another item's highlight.
    cityItem.highlighted = false;
    // Province A, city B and name C give "A - B - C". Java string concatenation prints a null part
    // as "null".
    cityItem.setCityName(cityInfo.province + " - " + cityInfo.city + " - " + cityInfo.name);
  }
}
