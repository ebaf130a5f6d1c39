/*
 * Parses JSON weather replies and maps condition text to drawable icons. Each parser reads only
 * the first element of the top-level "results" array and logs every exception instead of throwing.
 * On failure hasResults returns false and parsePm25 returns -100, while parse returns whatever it
 * had built so far, or null. parse takes temperatures from the first weather_data entry's "date"
 * and "temperature" strings, then widens high and low so the current value lies inside them.
 * iconFor and estimateTemp read the device clock, so their results depend on the hour of the call.
 */
package com.telretix.browser.homepage.weather;

import android.text.TextUtils;

import com.telretix.browser.R;
import com.telretix.browser.utils.LogUtil;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherParser {

  /**
   * True only when the text parses as a JSON object whose "results" array is non-empty; malformed
   * text gives false.
   */
  public static boolean hasResults(String weatherInfoJson) {
    boolean hasResults = false;
    try {
      JSONObject result = new JSONObject(weatherInfoJson);

      if (result != null && result.has("results")) {
        JSONArray results = result.getJSONArray("results");
        if(results != null && results.length()>0){
          hasResults = true;
        }
      }
    } catch (JSONException e) {
      LogUtil.logException(e);
    } catch (Exception e) {
      LogUtil.logException(e);
    }
    return hasResults;
  }

  public static WeatherInfo parse(String weatherInfoJson) {
    WeatherInfo weatherInfo = null;

    try {
      JSONObject result = new JSONObject(weatherInfoJson);

      if (result != null && result.has("results")) {
        JSONArray results = result.getJSONArray("results");
        if(results != null && results.length()>0){
          // A non-object first element throws ClassCastException, which the outer catch logs, and
          // parse returns null.
          JSONObject resultsJSON = (JSONObject) results.get(0);

          if(resultsJSON == null){
            weatherInfo = null;
          }else{
            weatherInfo = new WeatherInfo();

            if (resultsJSON.has("currentCity")){
              weatherInfo.city = resultsJSON.getString("currentCity");
            }
            if (resultsJSON.has("pm25")){
              try {
                if(!TextUtils.isEmpty(resultsJSON.getString("pm25"))){
                  weatherInfo.pm25 = Integer.valueOf(resultsJSON.getString("pm25"));
                  // A negative reading becomes -100, the same as an empty or non-numeric value.
                  if (weatherInfo.pm25 < 0) weatherInfo.pm25 = -100;
                }
              } catch (Exception e) {
                LogUtil.logException(e);
                weatherInfo.pm25 = -100;
              }

            }
            if(resultsJSON.has("weather_data")){
              JSONArray weatherDataArray = resultsJSON.getJSONArray("weather_data");

              if(weatherDataArray!=null && weatherDataArray.length()>0){

                Object arrayObject = weatherDataArray.get(0);

                if(arrayObject != null){
                  JSONObject weatherDataJson = (JSONObject)arrayObject;

                  if(weatherDataJson.has("date")){

                    String dateString = weatherDataJson.getString("date");

                    String nowTemp = null;

                    if(!TextUtils.isEmpty(dateString)){
                      try {

                        // Takes the text between the full-width colon and ℃ as the current
                        // temperature; "X：12℃)" yields 12. If either sign is missing, the
                        // substring or parse throws, and currentTemp is reset to -100.
                        nowTemp = dateString.substring(dateString.indexOf("：") + 1, dateString.indexOf("℃"));

                        weatherInfo.currentTemp = Integer.valueOf(nowTemp);

                      } catch (Exception e) {
                        LogUtil.logException(e);
                        weatherInfo.currentTemp = -100;
                      }
                    }
                  }

                  if(weatherDataJson.has("weather")){
                    weatherInfo.weather = weatherDataJson.getString("weather");
                  }

                  if(weatherDataJson.has("temperature")){
                    String temperatureString = weatherDataJson.getString("temperature");
                    String highTemp = null;
                    String lowTemp = null;


                    // Range form: "30 ~ 20℃" gives high 30 and low 20. Sides are taken in the
                    // order given, so the "high" may be the smaller one, and the branches below
                    // handle both orders.
                    if(temperatureString.contains("~")) {
                      highTemp = temperatureString.substring(0, temperatureString.indexOf("~")).trim();
                      // A non-numeric side is not caught here; the outer catch ends parsing and
                      // keeps the fields already set.
                      weatherInfo.highTemp = Integer.valueOf(highTemp);
                      lowTemp = temperatureString.substring(temperatureString.indexOf("~") + 1, temperatureString.indexOf("℃")).trim();
                      weatherInfo.lowTemp = Integer.valueOf(lowTemp);

                      if (weatherInfo.currentTemp == -100) {
                        // With no reported current value, one is estimated between the two bounds
                        // from the hour of day.
                        weatherInfo.currentTemp = estimateTemp(weatherInfo.highTemp, weatherInfo.lowTemp);
                      }
                      // A current value below both bounds pulls the smaller bound down to it: 15
                      // with 30 ~ 20 makes low 15.
                      if ((weatherInfo.currentTemp < weatherInfo.highTemp) && (weatherInfo.currentTemp < weatherInfo.lowTemp)) {
                        if (weatherInfo.highTemp > weatherInfo.lowTemp){
                          weatherInfo.lowTemp = weatherInfo.currentTemp;
                        } else {
                          weatherInfo.highTemp = weatherInfo.currentTemp;
                        }
                      }
                      // A current value above both bounds raises the larger one: 35 with 30 ~ 20
                      // makes high 35.
                      if ((weatherInfo.currentTemp > weatherInfo.highTemp) && (weatherInfo.currentTemp > weatherInfo.lowTemp)) {
                        if (weatherInfo.highTemp > weatherInfo.lowTemp){
                          weatherInfo.highTemp = weatherInfo.currentTemp;
                        } else {
                          weatherInfo.lowTemp = weatherInfo.currentTemp;
                        }
                      }

                    } else {
                      // Single-value form such as "25℃". With no current reading it becomes the
                      // current value. Otherwise it pairs with the current reading: current 20 and
                      // 25 give high 25 and low 20.
                      int temp = Integer.valueOf(temperatureString.substring(0, temperatureString.indexOf("℃")));
                      if (weatherInfo.currentTemp == -100) {
                        weatherInfo.currentTemp = temp;
                      } else {
                        if (temp > weatherInfo.currentTemp) {
                          weatherInfo.highTemp = temp;
                          weatherInfo.lowTemp = weatherInfo.currentTemp;
                        } else {
                          weatherInfo.highTemp = weatherInfo.currentTemp;
                          weatherInfo.lowTemp = temp;
                        }
                      }
                    }
                    // A low below -99 or a high above 99 is reset to -100, the unknown marker.
                    if (weatherInfo.lowTemp < -99)
                      weatherInfo.lowTemp = -100;
                    if (weatherInfo.highTemp > 99)
                      weatherInfo.highTemp = -100;
                  }
                }
              }
            }

          }
        }
      }
    } catch (JSONException e) {
      LogUtil.logException(e);
    } catch (Exception e) {
      LogUtil.logException(e);
    }

    // Null when "results" is missing or empty or its first element is not an object. Otherwise the
    // object, which may be only partly filled if a later step threw.
    return weatherInfo;
  }


  /**
   * Reads only results[0].pm25. Unlike parse, it passes negative values through unchanged; an
   * absent, empty or non-numeric value gives -100.
   */
  public static int parsePm25(String weatherInfoJson) {
    int airQuality = -100;
    try {
      JSONObject result = new JSONObject(weatherInfoJson);

      if (result != null && result.has("results")) {
        JSONArray results = result.getJSONArray("results");
        if (results != null && results.length() > 0) {
          Object object = results.get(0);

          if (object != null) {

            JSONObject resultsJSON = (JSONObject) object;

            if (resultsJSON.has("pm25")) {
              try {
                if (!TextUtils.isEmpty(resultsJSON.getString("pm25"))) {
                  airQuality = Integer.valueOf(resultsJSON.getString("pm25"));
                }
              } catch (Exception e) {
                LogUtil.logException(e);
              }
            }
          }
        }
      }
    } catch (JSONException e) {
      LogUtil.logException(e);
    } catch (Exception e) {
      LogUtil.logException(e);
    }
    return airQuality;
  }


  /**
   * For text such as "A转B", only the part before 转 is matched. The first keyword in the chain that
   * the text contains wins. Null or unmatched text gets the yin drawable.
   */
  public static int iconFor(String weather) {
    if (weather != null) {
      int pos = 0;
      int r = R.drawable.yin;
      if (weather.contains("转")) {
        pos = weather.indexOf("转");
        weather = weather.substring(0, pos);
      }
      if (weather.contains("晴")) {
        r = isNight() ? R.drawable.qing_n : R.drawable.qing;
      } else if (weather.contains("多云")) {
        r = isNight() ? R.drawable.duoyun_n : R.drawable.duoyun;
      } else if (weather.contains("阴")) {
        r = R.drawable.yin;
      } else if (weather.contains("霾")) {
        r = R.drawable.mai;
      } else if (weather.contains("冰雹")) {
        r = R.drawable.lezyjbb;
      } else if (weather.contains("雷阵雨")) {
        r = R.drawable.leizy;
      } else if (weather.contains("阵雨")) {
        r = isNight() ? R.drawable.zhenyu_n : R.drawable.zhenyu;
      } else if (weather.contains("雨夹雪")) {
        r = R.drawable.yujiaxue;
      } else if (weather.contains("特大暴雨")) {
        // 特大暴雨 is tested before 大暴雨, which it contains, and 大暴雨 before 暴雨; likewise 强沙尘暴 precedes
        // 沙尘暴. Since the first contains match wins, reordering would pick the shorter term's icon.
        r = R.drawable.tedabaoyu;
      } else if (weather.contains("大暴雨")) {
        r = R.drawable.dabaoyu;
      } else if (weather.contains("小雨")) {
        r = R.drawable.xiaoyu;
      } else if (weather.contains("中雨")) {
        r = R.drawable.zhongyu;
      } else if (weather.contains("大雨")) {
        r = R.drawable.dayu;
      } else if (weather.contains("暴雨")) {
        r = R.drawable.baoyu;
      } else if (weather.contains("阵雪")) {
        r = isNight() ? R.drawable.zhenxue_n : R.drawable.zhenxue;
      } else if (weather.contains("小雪")) {
        r = R.drawable.xiaoxue;
      } else if (weather.contains("中雪")) {
        r = R.drawable.zhongxue;
      } else if (weather.contains("大雪")) {
        r = R.drawable.daxue;
      } else if (weather.contains("暴雪")) {
        r = R.drawable.baoxue;
      } else if (weather.contains("雾")) {
        r = R.drawable.dawu;
      } else if (weather.contains("冻雨")) {
        r = R.drawable.dongyu;
      } else if (weather.contains("强沙尘暴")) {
        r = R.drawable.qscb;
      } else if (weather.contains("沙尘暴")) {
        r = R.drawable.scb;
      } else if (weather.contains("浮尘")) {
        r = R.drawable.fuchen;
      } else if (weather.contains("扬沙")) {
        r = R.drawable.yangsha;
      }
      return r;
    } else {
      return R.drawable.yin;
    }
  }

  /**
   * Night means the device's local hour is before 6 or after 18, so 18:xx still counts as day.
   */
  private static boolean isNight() {
    int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    return (currentHour < 6 || currentHour > 18);
  }
  /**
   * The estimate sits at the midpoint, offset by an hour-dependent fraction of half the spread, so
   * it stays within the range. At 14:00 with 30 and 20 it gives 25 + 1 × 5 = 30, the high.
   */
  private static int estimateTemp(int tempA, int tempB) {
    int result;
    // The 0.1 default applies to hours 8–9 and 19–20, whose branches leave ref unchanged.
    float ref = 0.1F;        // temperature reference

    int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

    // The spread is taken as an absolute value, so swapping the two bounds gives the same
    // estimate.
    int differ = Math.abs(tempA - tempB);
    float midValue = (tempA + tempB) / 2.0F;

    if (currentHour >= 0 && currentHour < 3) {
        ref = (float)-0.64;
    } else if (currentHour >= 3 && currentHour < 6){
        // At -1 or 1 the estimate lands exactly on the lower or upper bound, during hours 3–5 and
        // 13–14.
        ref = -1;  // 最冷
    } else if (currentHour >= 6 && currentHour < 8) {
        ref = (float) -0.15;
    } else if (currentHour >=8 && currentHour < 10) {
      // keeps the default reference
    } else if (currentHour >= 10 && currentHour < 13) {
        ref = (float) 0.8;
    } else if (currentHour >= 13 && currentHour < 15) {
        ref = 1;  // 最热
    } else if (currentHour >= 15 && currentHour < 17) {
        ref = (float) 0.8;
    } else if (currentHour >= 17 && currentHour < 19) {
        ref = (float) 0.2;
    } else if (currentHour >= 19 && currentHour < 21) {
        // keeps the default reference
    } else if (currentHour >= 21 && currentHour < 24) {
        ref = (float) -0.45;
    } else {
        ref = 0;
    }
    // The cast truncates toward zero, so 25 + -0.45 × 5 = 22.75 becomes 22.
    result = (int) (midValue + ref * differ / 2);
    return result;
  }

}
