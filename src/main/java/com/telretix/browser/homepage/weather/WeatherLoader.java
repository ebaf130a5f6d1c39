/*
 * Fetches a city's PM2.5 reading and hands it to an OnAirQualityListener. load stores the name and
 * callback in fields, then resolves a city id through CityDatabase. It then either sends a Volley
 * request to the app's weather endpoint or reports -1 at once. A second load before a reply
 * arrives replaces the callback that the pending reply will use.
 */
package com.telretix.browser.homepage.weather;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.request.RequestManager;
import com.telretix.browser.utils.LogUtil;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class WeatherLoader {
  private String cityName;

  private WeatherView.OnAirQualityListener callback;

  private static final String weatherUrl = AppConfig.defaultApiUrl+"weather.php?wid=";

  public void load(String cityName, WeatherView.OnAirQualityListener callback) {
    this.cityName = cityName;
    this.callback = callback;

    String cityId = resolveCityCode();
    if (!TextUtils.isEmpty(cityId)) {
      requestWeather(cityId);
    } else {
      // When no code resolves, the listener gets -1 synchronously, before load returns.
      this.callback.onAirQualityData(-1);
    }
  }

  private void requestWeather(String cityId) {
    String url = new StringBuilder(weatherUrl).append(cityId).toString();
    JsonObjectRequest request = new JsonObjectRequest(url,
        null, new Response.Listener<JSONObject>() {

      @Override
      public void onResponse(JSONObject response) {
        if (response != null) {
          // parsePm25 yields -100 when pm25 is absent or unreadable, so listeners can receive -100
          // as well as -1.
          int result = WeatherParser.parsePm25(response.toString());
          callback.onAirQualityData(result);
        } else {
          callback.onAirQualityData(-1);
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        callback.onAirQualityData(-1);
      }
    });
    RequestManager.addRequest(request, "weather request");
  }

  private String resolveCityCode() {
      String cityId = null;

      if (!TextUtils.isEmpty(cityName)) {
          String encodeCity = null;
          String cityRealName = cityName;
          String cityCode = lookupCityCode(cityRealName);

          if (TextUtils.isEmpty(cityCode)) {
              LogUtil.warn("Weather request current city wrong:", cityRealName);
              // The retry drops the trailing 市 only from names of three or more characters, so a
              // two-character name is never cut to one.
              if (cityRealName.endsWith("市") && cityRealName.length() >= 3) {
                  String cn = cityRealName.substring(0, cityRealName.length()-1);
                  cityCode = lookupCityCode(cn);
              }
          }

          if (TextUtils.isEmpty(cityCode)) {
              // An unresolved name gives "", and a blank cityName gives null; load treats both as
              // empty and reports -1.
              cityId = "";
          } else {
            try {
                encodeCity = URLEncoder.encode(cityCode, "UTF-8");
            } catch(Exception e){}
            cityId = encodeCity;
          }
      }
      return cityId;
  }

  private String lookupCityCode(String cityName) {
      String result = "";

      List<Integer> cityIds = CityDatabase.getInstance().getCityIds(cityName);
      if (cityIds.size() > 0) {
          result = String.valueOf(cityIds.get(0));
      } else {
          // The first id for the exact name wins; otherwise the first id for the name minus its
          // last character is used; "" if both miss.
          String cn = cityName.substring(0, cityName.length() - 1);
          List<Integer> ids = CityDatabase.getInstance().getCityIds(cn);
          if (ids.size() > 0) {
              result = String.valueOf(ids.get(0));
          }
      }

      return result;
  }
}
