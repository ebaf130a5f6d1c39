/*
 * Finds weather for a LocationInfo by trying broader place names until a reply has a non-empty
 * "results" array. start picks one chain: district, city, or plain name. Each queryWeather call
 * resolves a name to a city id through CityDatabase, builds the URL and answers a StringCallback.
 * The answer is the reply text, "" on failure, or "notfind". Each step runs inside the previous
 * step's callback, so attempts go one after another, and results reach the listener through
 * ThreadManager.
 */
package com.telretix.browser.homepage.weather;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.request.RequestManager;
import com.telretix.browser.request.StringCallback;
import com.telretix.browser.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class WeatherTask {

  /**
   * typeFlag is "1" when a district is present and "0" otherwise. It is sent as the type parameter
   * of app-endpoint requests.
   */
  public WeatherTask(LocationInfo location, WeatherView.OnWeatherDataListener callback) {
    this.location = location;
    if (TextUtils.isEmpty(location.district)) {
      typeFlag = "0";
    } else {
      typeFlag = "1";
    }

    this.callback = callback;
  }

  private WeatherView.OnWeatherDataListener callback;
  private LocationInfo location;
  private String logTag = "Weather Task";

  private static final String weatherUrlBase = AppConfig.defaultApiUrl+"weather.php?wid=";
  private static final String locationErrorUrl = AppConfig.defaultApiUrl+"wexception.php?location=";

  private String typeFlag;

  /**
   * Starts exactly one chain: district if present, else city, else name. Narrower levels are tried
   * only as fallbacks inside that chain.
   */
  public void start() {
      if (!TextUtils.isEmpty(location.district)) {
        queryByDistrict();
    } else if (!TextUtils.isEmpty(location.city)) {
      queryByCity();
    } else {
      queryByName(location.name);
    }
  }

  // Last attempt: query the external weather service with the plain location name
  private void queryByProvince() {
    // Passing true skips the CityDatabase lookup and sends the URL-encoded raw name to the
    // external service; every outcome here ends the chain.
    queryWeather(location.name, true, new StringCallback() {
      @Override
      public void onResult(String result) {
        if (TextUtils.isEmpty(result)) {
          deliver(false, result);
        } else if (WeatherParser.hasResults(result)) {
          deliver(true, result);
        } else {
          deliver(false, result);
        }
      }
    });
  }

  // Queries the given name and delivers whatever comes back, without further fallback
  private void queryAndDeliver(String name) {
    queryWeather(name, new StringCallback() {
      @Override
      public void onResult(String result) {
          if (TextUtils.isEmpty(result)) {
              deliver(false, result);
          } else if (WeatherParser.hasResults(result)) {
              deliver(true, result);
          } else {
              deliver(false, result);
          }
      }
    });
  }

  /**
   * The listener call is posted through ThreadManager, not made inline from the Volley callback;
   * false sends null instead of the text.
   */
  private void deliver(Boolean hasResults, final String result) {
    if (hasResults) {
      ThreadManager.post(new Runnable() {
        @Override
        public void run() {
          callback.onWeatherData(result);
        }
      });
    } else {
      ThreadManager.post(new Runnable() {
        @Override
        public void run() {
          callback.onWeatherData(null);
        }
      });
    }
  }

  /**
   * A trailing 市 is dropped only from names longer than two characters: "AB市" becomes "AB", but
   * "A市" is kept. With no results the chain falls back to queryByProvince.
   */
  private void queryByName(final String name) {
      String n = name;
      if (name != null && name.length() > 2 && name.endsWith("市")){
          n = name.substring(0, name.length() - 1);
      }
      queryWeather(n, new StringCallback() {
          @Override
          public void onResult(String str) {
              if (!deliverIfFound(str)) {
                  queryByProvince();
              }
          }
      });
  }

    /**
     * Empty text posts null to the listener, and text with results is posted as is. Any other text
     * posts nothing. Returns true only in the posted-results case.
     */
    private boolean deliverIfFound(String r) {
        boolean hasResult = false;
        if (TextUtils.isEmpty(r)) {
            deliver(false, r);
        } else if (WeatherParser.hasResults(r)) {
            deliver(true, r);
            hasResult = true;
        }
        return hasResult;
    }

    /**
     * Tries district, then city, then city without a trailing 区, then name, stopping at the first
     * result; a blank city goes straight to name.
     */
    private void queryByDistrict() {
        queryWeather(location.district, new StringCallback() {
            @Override
            public void onResult(String result) {
                if (!deliverIfFound(result)) {
                    if (!TextUtils.isEmpty(location.city)) {
                        queryWeather(location.city, new StringCallback() {
                            @Override
                            public void onResult(String r) {
                                if (!deliverIfFound(r)) {
                                    // Only cities ending in 区 get the extra shortened attempt;
                                    // others go straight to the name.
                                    if (location.city.endsWith("区")) {
                                        String c = location.city.substring(0, location.city.length()-1);
                                        queryWeather(c, new StringCallback() {
                                            @Override
                                            public void onResult(String r) {
                                                if (!deliverIfFound(r)) {
                                                  queryAndDeliver(location.name);
                                                }
                                            }
                                        });
                                    } else {
                                      queryAndDeliver(location.name);
                                    }
                                }
                            }
                        });
                    } else {
                        queryAndDeliver(location.name);
                    }
                }
            }
        });


    }

    /**
     * Tries city, then city without a trailing 区, then queryByName, which ends with
     * queryByProvince. So unlike the district chain, this one can reach the external service.
     */
    private void queryByCity() {
        queryWeather(location.city, new StringCallback() {
            @Override
            public void onResult(String result) {
                if (deliverIfFound(result)) {

                } else {
                    if (location.city.endsWith("区")){
                        String c = location.city.substring(0, location.city.length()-1);
                        queryWeather(c, new StringCallback() {
                            @Override
                            public void onResult(String result) {
                                if (deliverIfFound(result)) {

                                } else {
                                  queryByName(location.name);
                                }
                            }
                        });
                    } else {
                      queryByName(location.name);
                    }
                }
            }
        });
    }

    // Picks a fixed city code when a name matches several cities
    private String provinceCodeFor(String province) {
      // Used when a name matches more than one id; the first keyword the input contains wins, and
      // 北京 also checks the city field for 朝阳. Null or unmatched input gives "", which queryWeather
      // treats as not found.
      String cityCode ="";
      if (province != null) {
          if (province.contains("北京")) {
              if (location.city != null && location.city.contains("朝阳")){
                  cityCode = "194";
              } else {
                  cityCode ="1910";
              }
          }
          else if (province.contains("辽宁")) { cityCode ="195";}
          else if (province.contains("黄南")) { cityCode ="662";}
          else if (province.contains("鄂尔多斯")) { cityCode ="661";}
          else if (province.contains("南通")) { cityCode = "1911";}
          else if (province.contains("防城港")) { cityCode = "378";}
          else if (province.contains("内江")) { cityCode = "379";}
          else if (province.contains("抚州")) { cityCode = "375";}
          else if (province.contains("临夏")) { cityCode = "376";}
          else if (province.contains("东营")) { cityCode = "656";}
          else if (province.contains("红河")) { cityCode = "657";}
          else if (province.contains("甘孜")) { cityCode = "944";}
          else if (province.contains("香港")) { cityCode = "996";}

      }
    return cityCode;
  }

  /**
   * Reports an unresolved name to the exception endpoint only when the location has no district.
   * The reply is only logged, and the weather chain does not wait for it.
   */
  private void reportLocationNotFound(final String str) {
    if (TextUtils.isEmpty(location.district)) {
      String url = locationErrorUrl + Uri.encode(str);
      JsonObjectRequest request = new JsonObjectRequest(url,
          null, new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
          LogUtil.debug("", "handleLocationNotFindInDB success! " + str);

        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          LogUtil.debug("", "handleLocationNotFindInDB fail! " + str);
        }
      });
      RequestManager.addRequest(request, "weather request");
    }

  }

  private void queryWeather(final String locationToBeRequest, boolean isCity, final StringCallback stringCallback) {
      // An empty name answers "" at once, with no request, just as a failed request does.
      if (TextUtils.isEmpty(locationToBeRequest)) {
          stringCallback.onResult("");
          return;
      }

      String url;
      String cityCode = "";
      String encodeCity = "";
      String cityRealName = locationToBeRequest;
      if (isCity) {
          try {
              encodeCity = URLEncoder.encode(cityRealName, "UTF-8");
          } catch (UnsupportedEncodingException e) {
          }
          url = "http://api.map.baidu.com/telematics/v3/weather?output=json&ak=BAIDU_API_KEY&location="+encodeCity;
      } else {
          CityDatabase cityDatabase = CityDatabase.getInstance();
          List<Integer> cityIds = cityDatabase.getCityIds(cityRealName);
          // Exactly one id is used as is. Several ids are narrowed by provinceCodeFor using
          // location.name. With none, the name is retried minus its last character and the first
          // match is taken.
          if (cityIds.size() == 1) {
              cityCode = String.valueOf(cityIds.get(0));
          } else if (cityIds.size() > 1) {
              cityCode = provinceCodeFor(location.name);
          } else {
              // The empty check above guarantees at least one character, so a one-character name
              // retries with "".
              String cn = cityRealName.substring(0, cityRealName.length() - 1);
              List<Integer> ids = cityDatabase.getCityIds(cn);
              if (ids.size() > 0) {
                  cityCode = String.valueOf(ids.get(0));
              }
          }

          // get right code
          if (!TextUtils.isEmpty(cityCode)) {
              // The id is kept only if its city or province equals location.name, or if
              // location.name minus its last character equals the city; "AB市" with city "AB"
              // passes. Otherwise the code is dropped and location.name becomes the name reported,
              // for district and city queries alike.
              CityInfo cityInfo = cityDatabase.getCityById(Integer.parseInt(cityCode));
              if (cityInfo != null) {
                  String p1 = cityInfo.city;
                  String p2 = cityInfo.province;

                  if (!TextUtils.isEmpty(location.name)) {
                    if (!TextUtils.equals(p1, location.name) && !TextUtils.equals(p2, location.name) &&
                        !TextUtils.equals(location.name.substring(0, location.name.length() - 1), p1)){
                        cityCode = "";
                        cityRealName = location.name;
                    }
                  }
              }
          }

          // "notfind" is not JSON, so hasResults rejects it and the calling chain moves on to its
          // next name.
          if (TextUtils.isEmpty(cityCode)) {
              reportLocationNotFound(cityRealName);
              stringCallback.onResult("notfind");
              return;
          }

          try {
              encodeCity = URLEncoder.encode(cityCode, "UTF-8");
          } catch (UnsupportedEncodingException e) {
              encodeCity = cityCode;
          }

          // Code 123 with a district present gives the base URL followed by "123&type=1".
          url =(new StringBuilder(weatherUrlBase)).append(encodeCity).append("&type=").append(typeFlag).toString();
      }

      LogUtil.debug("Weather request", url);

      JsonObjectRequest request = new JsonObjectRequest(url,
              null, new Response.Listener<JSONObject>() {

          @Override
          public void onResponse(JSONObject response) {
              // A successful request with a null body answers "", the same as an error.
              if (response != null) {
                  stringCallback.onResult(response.toString());
              } else {
                  stringCallback.onResult("");
              }
          }
      }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
              stringCallback.onResult("");
          }
      });
      RequestManager.addRequest(request, "weather request");
  }

  /**
   * Shorthand for app-endpoint lookups through CityDatabase, with isCity false.
   */
  private void queryWeather(String location, StringCallback stringCallback) {
      queryWeather(location, false, stringCallback);
  }
}
