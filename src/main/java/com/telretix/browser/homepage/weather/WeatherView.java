/*
 * Shows the home-page weather card and keeps it in step with location and refresh broadcasts.
 * loadCachedWeather paints the last saved JSON, or a loading state, and calls requestWeather when
 * a city is saved; requestWeather starts a WeatherTask after 1.5 seconds. The task's callback
 * parses the reply and then either saves and shows it or shows a load error. The receiver,
 * registered by the constructor and released by unregisterReceiver, stores city, district and
 * query key in ConfigWrapper and requests again. The flags showingData, locationError,
 * cachedDataShown and dataLoaded decide whether the weather layout, the loading tip or the
 * location-error view is visible.
 */
package com.telretix.browser.homepage.weather;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telretix.browser.JuziApp;
import com.telretix.browser.R;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.utils.ConfigWrapper;
import com.telretix.browser.utils.HttpUtils;
import com.telretix.browser.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 天气卡片的view
 */
public class WeatherView extends RelativeLayout {
	/**
	 * The labels are read from string resources through the application context once, when the
	 * enum is first used.
	 */
	public enum AirQualityEnum {
		AirQuality1(JuziApp.getAppContext().getString(R.string.air_qaulity_1)), AirQuality2(
				JuziApp.getAppContext().getString(R.string.air_qaulity_2)), AirQuality3(
				JuziApp.getAppContext().getString(R.string.air_qaulity_3)), AirQuality4(
				JuziApp.getAppContext().getString(R.string.air_qaulity_4)), AirQuality5(
				JuziApp.getAppContext().getString(R.string.air_qaulity_5)), AirQuality6(
				JuziApp.getAppContext().getString(R.string.air_qaulity_6));

		private final String value;

		private AirQualityEnum(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * 实时气温
	 */
	private TextView temperatureText;

	/**
	 * 气温℃
	 */
	private TextView duText;

	/**
	 * 气温左边的文字
	 */
	private TextView duLeftText;

	/**
	 * 最高温和最低温
	 */
	private TextView tempAreaText;

	/**
	 * 城市名称
	 */
	private TextView cityText;

	/**
	 * 天气
	 */
	private TextView weatherText;

	/**
	 * 天气图标
	 */
	private ImageView weatherIconView;

	/**
	 * 空气质量指数
	 */
	private TextView airQualityText;

	/**
	 * 空气质量描述
	 */
	private TextView airQualityDescText;

	/**
	 * 天气对应的view
	 */
	private View weatherLayout;

	/**
	 * 定位失败的view
	 */
	private View locationErrorView;

	/**
	 * 更新天气中的view
	 */
	private View loadingTipView;

	/**
	 * 提醒用户加载失败或者定位失败
	 */
	private TextView emptyTipText;

	/**
	 * 加载数据失败时候的选择城市提示
	 */
	private TextView selectCityTipText;

	/**
	 * 当前的定位的城市
	 */
	private String cityName;

	/**
	 * 区域
	 */
	private String district;

	/**
	 * 请求天气的key
	 */
	private String weatherQueryKey;

	/**
	 * 当前数据是不是展现出来了
	 */
	private boolean showingData = true;

	/**
	 * 是否请求结束
	 */
	private boolean requestFinished = true;

	/**
	 * 是否展现了缓存的数据
	 */
	private boolean cachedDataShown;

	/**
	 * 请求天气的任务
	 */
	private WeatherTask weatherFetcher;

	/**
	 * 是否加载了数据
	 */
	private boolean dataLoaded;

	/**
	 * 是否定位异常
	 */
	private boolean locationError = false;

	/**
	 * 刷新的listener
	 */
	private RefreshListener refreshListener;

	/**
	 * 处理广播的receiver
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A location fix: the card leaves any location-error state, then either keeps its data
			// or switches to the new place.
			if (TextUtils.equals(action,
					"com.telretix.browser.action_received_location_ok")) {
				String city = intent.getStringExtra("city");
				String district = intent.getStringExtra("district");
				// A fix that carries no city changes nothing, not even the error view.
				if (TextUtils.isEmpty(city)) {
					return;
				}
				locationErrorView.setVisibility(View.GONE);
				locationError = false;
				// While no weather is on screen, the tip area shows the loading text until the
				// request answers.
				if (!showingData) {
					loadingTipView.setVisibility(View.VISIBLE);
					selectCityTipText.setVisibility(View.GONE);
					emptyTipText.setVisibility(View.VISIBLE);
					emptyTipText
							.setText(R.string.weather_loading);
				}
				// Same city and district as the data on screen means no new request. dataLoaded
				// requires that a network reply has been shown, so weather shown only from the
				// cache still gets refreshed.
				if (TextUtils.equals(city, cityName)
						&& TextUtils.equals(district, WeatherView.this.district) && dataLoaded) {
					emptyTipText.setVisibility(View.GONE);
					loadingTipView.setVisibility(View.GONE);
					selectCityTipText.setVisibility(View.GONE);
				} else {
					cityName = city;
					WeatherView.this.district = district;
					// The query key is cleared, and all three values are saved before
					// requestWeather reads them from the fields.
					weatherQueryKey = "";

					ConfigWrapper.put("city",
							cityName);
					ConfigWrapper.put("district",
							WeatherView.this.district);
					ConfigWrapper.put(
							"weather_quary_key",
							weatherQueryKey);
					ConfigWrapper.apply();
					requestWeather();
				}
			} else if (TextUtils.equals(action,
					"com.telretix.browser.action_received_location_fail")) {
				// A failed location ends the pending state, so isRequestFinished reports true.
				requestFinished = true;
				boolean nwConnected = HttpUtils.isNetworkConnected(context);
				// Online, the location-error view appears only when no weather is shown, so data
				// already on screen stays. Offline, a network-error tip is used instead, again
				// only when nothing is shown.
				if (nwConnected) {
					emptyTipText.setVisibility(View.GONE);
					loadingTipView.setVisibility(View.GONE);
					selectCityTipText.setVisibility(View.GONE);
					if (!showingData) {
						locationErrorView.setVisibility(View.VISIBLE);
						locationError = true;
					} else {
						locationErrorView.setVisibility(View.GONE);
						locationError = false;
					}
				} else {
					if (!showingData) {
						loadingTipView.setVisibility(View.VISIBLE);
						selectCityTipText.setVisibility(View.GONE);
						emptyTipText.setVisibility(View.VISIBLE);
						emptyTipText
								.setText(R.string.network_connect_error);
					} else {
						loadingTipView.setVisibility(View.GONE);
						selectCityTipText.setVisibility(View.GONE);
						emptyTipText.setVisibility(View.GONE);
					}
					locationErrorView.setVisibility(View.GONE);
					locationError = false;
				}
			} else if (TextUtils.equals(action, "com.telretix.browser.action_refresh_weather")) {
				String city = intent.getStringExtra("city");
				String district = intent.getStringExtra("district");
				// Unlike a location fix, the query key comes from the intent, and a request always
				// follows, even for the same city.
				String weatherQueryKey = intent.getStringExtra("weather_quary_key");

				cityName = city;
				WeatherView.this.district = district;
				WeatherView.this.weatherQueryKey = weatherQueryKey;

				ConfigWrapper.put("city", cityName);
				ConfigWrapper.put("district", WeatherView.this.district);
				ConfigWrapper.put("weather_quary_key", weatherQueryKey);
				ConfigWrapper.apply();
				requestWeather();
				// The listener is told after the request is queued, before any data arrives.
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
		}
	};

	/**
	 * Inflates the layout, binds the views and registers the receiver. unregisterReceiver must be
	 * called before the context goes away.
	 */
	public WeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public WeatherView(Context context) {
		this(context, null);
	}

	private void init() {
		// 加载天气卡片的布局
		inflate(getContext(), R.layout.view_weather, this);
		setLayoutParams(new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		bindViews();
		registerReceiver();
	}

	private void bindViews() {
		temperatureText = (TextView) findViewById(R.id.temp);
		duText = (TextView) findViewById(R.id.du);
		duLeftText = (TextView) findViewById(R.id.du_left);
		tempAreaText = (TextView) findViewById(R.id.temp_area);
		cityText = (TextView) findViewById(R.id.city);
		weatherText = (TextView) findViewById(R.id.weather);
		weatherIconView = (ImageView) findViewById(R.id.weather_icon);
		airQualityText = (TextView) findViewById(R.id.air_quality);
		airQualityDescText = (TextView) findViewById(R.id.air_quality_text);

		weatherLayout = findViewById(R.id.rl_weather);
		locationErrorView = findViewById(R.id.rl_location_error);
		loadingTipView = findViewById(R.id.rl_loading_tip);
		emptyTipText = (TextView) findViewById(R.id.empty_tip);
		selectCityTipText = (TextView) findViewById(R.id.btn_select_city_tip);

		((TextView) findViewById(R.id.btn_select_city))
				.setText(Html.fromHtml("定位失败，点击选择城市"));
		selectCityTipText.setText(Html.fromHtml("加载失败，点击选择城市"));
		// Both rl1 and rl2 open the weather page.
		findViewById(R.id.rl1).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openWeatherPage();
			}
		});
		findViewById(R.id.rl2).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openWeatherPage();
			}
		});
		// The city area and both select-city buttons open ChooseWeather with a slide animation.
		// getContext() must be an Activity, or the cast throws ClassCastException.
		findViewById(R.id.rl_city).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Statistics.incrementStatCount("a31");
				((Activity) getContext()).startActivity(new Intent(getContext(),
						ChooseWeather.class));
				((Activity) getContext()).overridePendingTransition(
						R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
		});
		findViewById(R.id.btn_select_city).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Statistics.incrementStatCount("a30");
						((Activity) getContext()).startActivity(new Intent(
								getContext(), ChooseWeather.class));
						((Activity) getContext())
								.overridePendingTransition(
										R.anim.slide_in_from_right,
										R.anim.slide_out_to_left);
					}
				});
		findViewById(R.id.btn_select_city_tip).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Statistics.incrementStatCount("a30");
						((Activity) getContext()).startActivity(new Intent(
								getContext(), ChooseWeather.class));
						((Activity) getContext())
								.overridePendingTransition(
										R.anim.slide_in_from_right,
										R.anim.slide_out_to_left);
					}
				});
		// If the font asset cannot be loaded, the error is logged and the four temperature views
		// keep their default typeface.
		try {
			Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
					"fonts/weather.ttf");
			temperatureText.setTypeface(tf);
			duLeftText.setTypeface(tf);
			duText.setTypeface(tf);
			tempAreaText.setTypeface(tf);
		} catch (Exception e) {
			LogUtil.error(e);
		}
	}

	/**
	 * Notifies ConfigManager, then opens a fixed weather page in the current tab through
	 * TabViewManager.
	 */
	private void openWeatherPage() {
		ConfigManager.getInstance().notifyOptionB();
		String url = cityText.getText().toString();
		try {
			url = URLEncoder.encode(url + "天气", "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		TabViewManager.getInstance().jsShowContent("http://weather1.sina.cn/?ttp=n13&vt=4&pos=108", null);
	}

	/**
	 * 加载缓存的天气信息
	 */
	public void loadCachedWeather(View holdView) {
		// Restores the saved city, district and query key, which requestWeather reads from these
		// fields.
		cityName = ConfigWrapper.get(
				"city", "");
		district = ConfigWrapper.get(
				"district", "");
		weatherQueryKey = ConfigWrapper.get(
				"weather_quary_key", "");
		String weatherJson = ConfigWrapper.get(
				"weather_json", "");
		// Cached weather is shown only when the saved JSON is non-empty and parses; otherwise the
		// loading state is shown.
		WeatherInfo weatherInfo = WeatherParser.parse(weatherJson);
		if (!TextUtils.isEmpty(weatherJson) && weatherInfo != null) {
			showWeather(weatherInfo, true);
			cachedDataShown = true;
		} else {
			showLoading();
			cachedDataShown = false;
		}
		// With no saved city, the card stays on cached data or on loading until a location or
		// refresh broadcast supplies a city.
		if (!TextUtils.isEmpty(cityName)) {
			requestWeather();
		}
	}

	/**
	 * 展现加载的界面
	 */
	private void showLoading() {
		weatherLayout.setVisibility(View.INVISIBLE);
		showingData = false;

		loadingTipView.setVisibility(View.VISIBLE);
		selectCityTipText.setVisibility(View.GONE);
		emptyTipText.setVisibility(View.VISIBLE);
		emptyTipText
				.setText(R.string.weather_loading);

		locationErrorView.setVisibility(View.GONE);
		locationError = false;
		// This is the only place that marks a request as pending; a reply, a load error or a
		// location failure sets requestFinished back to true.
		requestFinished = false;
	}

	/**
	 * 展现加载失败的界面
	 */
	private void showLoadError() {
		weatherLayout.setVisibility(View.INVISIBLE);
		showingData = false;

		loadingTipView.setVisibility(View.VISIBLE);
		selectCityTipText.setVisibility(View.VISIBLE);
		emptyTipText.setVisibility(View.VISIBLE);
		emptyTipText.setText(R.string.weather_load_error);

		locationErrorView.setVisibility(View.GONE);
		locationError = false;
		requestFinished = true;
	}

	/**
	 * 请求天气信息
	 */
	public void requestWeather() {
		// With the card disabled, no view or flag changes, so requestFinished keeps its last
		// value.
		if (!ConfigManager.getInstance().isCardWeatherEnabled()) {
			LogUtil.debug(
					"WeatherView",
					"weather card is closed       " + !ConfigManager.getInstance().isCardWeatherEnabled() + "    return");
			return;
		}
		LogUtil.debug("WeatherView", "requestWeatherData is called");
		// The fields are filled in this order: name from cityName, city from district, district
		// from weatherQueryKey.
		LocationInfo locationInfo = new LocationInfo();
		locationInfo.name = cityName;
		locationInfo.city = district;
		locationInfo.district = weatherQueryKey;
		weatherFetcher = new WeatherTask(locationInfo,
				new OnWeatherDataListener() {

					@Override
					public void onWeatherData(String weatherJson) {
						requestFinished = true;
						WeatherInfo weatherInfo = WeatherParser
								.parse(weatherJson);
						if (refreshListener != null) {
							// The listener learns whether the reply parsed, before any view
							// changes.
							refreshListener.onLoadingChanged(weatherInfo != null);
						}
						if (weatherInfo == null) {
							// A failed reply shows the load error only if no cached weather was
							// shown and no location error is visible, so neither of those is
							// replaced.
							if (!cachedDataShown && !locationError) {
								showLoadError();
							}
						} else if (weatherInfo != null) {
							// Only replies that parse are saved, so the cache never holds JSON
							// that failed this parse.
							ConfigWrapper.put(
									"weather_json",
									weatherJson);
							ConfigWrapper.apply();
							showWeather(weatherInfo, false);
							dataLoaded = true;
						}
					}
				});
		// The fetch starts 1500 ms later on the view's handler. The runnable reads weatherFetcher
		// when it runs, not when it is posted.
		postDelayed(new Runnable() {

			@Override
			public void run() {
				weatherFetcher.start();
			}
		}, 1500);
	}

	/**
	 * 展现天气的信息
	 */
	private void showWeather(WeatherInfo weatherInfo, boolean fromCache) {
		// Whether the data comes from the cache or the network, the weather layout is shown and
		// every tip and error view is hidden.
		emptyTipText.setVisibility(View.GONE);
		loadingTipView.setVisibility(View.GONE);
		selectCityTipText.setVisibility(View.GONE);
		weatherLayout.setVisibility(View.VISIBLE);
		showingData = true;

		locationErrorView.setVisibility(View.GONE);
		locationError = false;
		if (weatherInfo != null) {
			/* 实时的天气，-100 表示无效 */
			if (weatherInfo.currentTemp == -100) {
				temperatureText.setText(" - ");
			} else {
				temperatureText.setText(weatherInfo.currentTemp + "");
			}
			/* 气温数据 */
			if (weatherInfo.lowTemp == 0 && weatherInfo.highTemp == 0) {
				tempAreaText.setText("- / -");
			} else if (weatherInfo.lowTemp == -100
					&& weatherInfo.highTemp == -100) {
				tempAreaText.setText("- / -");
			} else if (weatherInfo.lowTemp == -100) {
				tempAreaText.setText("- / " + weatherInfo.highTemp + "°");
			} else if (weatherInfo.highTemp == -100) {
				tempAreaText.setText(weatherInfo.lowTemp + "° / -");
			} else {
				tempAreaText.setText(weatherInfo.lowTemp + "° / "
						+ weatherInfo.highTemp + "°");
			}
			/* 城市 */
			if (!TextUtils.isEmpty(weatherInfo.city)) {
				cityText.setVisibility(View.VISIBLE);
				cityText.setText(weatherInfo.city);
			} else {
				cityText.setVisibility(View.INVISIBLE);
			}
			/* 天气 */
			if (!TextUtils.isEmpty(weatherInfo.weather)) {
				weatherText.setVisibility(View.VISIBLE);
				weatherText.setText(weatherInfo.weather);
				weatherIconView.setVisibility(View.VISIBLE);
				weatherIconView.setImageResource(WeatherParser
						.iconFor(weatherInfo.weather));
			} else {
				weatherIconView.setVisibility(INVISIBLE);
				weatherText.setVisibility(INVISIBLE);
			}

			// A negative pm25 starts a separate load for the current cityName. The air-quality
			// views are filled later, when its callback fires.
			if (weatherInfo.pm25 < 0) {
				new WeatherLoader().load(cityName, new OnAirQualityListener() {

					@Override
					public void onAirQualityData(int airQulity) {
						// A negative result shows "-", the first band's background and an error
						// description.
						if (airQulity < 0) {
							airQualityText
									.setText("-");
							setAirQuality(airQulity);
							airQualityDescText.setText(getResources()
									.getString(R.string.weather_pm25_error));
							airQualityText.setVisibility(View.VISIBLE);
							airQualityDescText.setVisibility(View.VISIBLE);
						} else {
							airQualityText.setVisibility(View.VISIBLE);
							airQualityDescText.setVisibility(View.VISIBLE);
							airQualityText
									.setText(String.valueOf(airQulity));
							setAirQuality(airQulity);
							airQualityDescText.setText(getAirQuality(airQulity)
									.getValue());
							// 更新缓存中的空气质量信息
							String weatherJson = ConfigWrapper.get("weather_json", "");
							// The cached JSON text is patched only where pm25 is an empty string.
							// For 85, "pm25":"" becomes "pm25":"85", so the cache then holds the
							// value.
							if (weatherJson.contains("\"pm25\":\"\"")) {
								ConfigWrapper.put("weather_json", weatherJson.replace("\"pm25\":\"\"", "\"pm25\":\""
										+ airQulity + "\""));
								ConfigWrapper.apply();
							}
						}
					}
				});
			} else {
				/* 空气质量 */
				airQualityText.setVisibility(View.VISIBLE);
				airQualityDescText.setVisibility(View.VISIBLE);
				// Values above 500 get a ">" prefix, so 520 shows ">520"; the color band still
				// uses the full value.
				if (weatherInfo.pm25 > 500) {
					airQualityText.setText(">" + String.valueOf(weatherInfo.pm25));
				} else {
					airQualityText.setText(String.valueOf(weatherInfo.pm25));
				}
				setAirQuality(weatherInfo.pm25);
				airQualityDescText
						.setText(getAirQuality(weatherInfo.pm25).getValue());
			}

			// Runs after layout, so positions and widths are real. Example: the city text starts
			// at x=200 and is 150 wide, so it ends at 350; the range text starts at 320, and 350 >
			// 320 selects the small font.
			post(new Runnable() {

				@Override
				public void run() {
					int[] city = new int[2];
					cityText.getLocationOnScreen(city);
					int cityWidth = cityText.getWidth();

					int[] temp = new int[2];
					tempAreaText.getLocationOnScreen(temp);

					if (city[0] + cityWidth > temp[0]) {
						cityText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								getResources().getDimension(
										R.dimen.font_size_weather_city_small));
					} else {
						cityText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
								getResources().getDimension(
										R.dimen.font_size_weather_city));
					}
				}
			});
		}
	}

	/**
	 * The upper bounds are inclusive: 0–50 gives background 1, 51–100 gives 2, 101–150 gives 3,
	 * 151–200 gives 4 and 201–300 gives 5; anything higher gives 6. Negatives share background 1,
	 * and 120 gives 3.
	 */
	private void setAirQuality(int airQulity) {
		if (airQulity < 0) {
			airQualityText.setBackgroundResource(R.drawable.air_quality_1);
		} else if (airQulity <= 50) {
			airQualityText.setBackgroundResource(R.drawable.air_quality_1);
		} else if (airQulity <= 100) {
			airQualityText.setBackgroundResource(R.drawable.air_quality_2);
		} else if (airQulity <= 150) {
			airQualityText.setBackgroundResource(R.drawable.air_quality_3);
		} else if (airQulity <= 200) {
			airQualityText.setBackgroundResource(R.drawable.air_quality_4);
		} else if (airQulity <= 300) {
			airQualityText.setBackgroundResource(R.drawable.air_quality_5);
		} else {
			airQualityText.setBackgroundResource(R.drawable.air_quality_6);
		}
	}

	/**
	 * Registered on the view's context; it must be paired with unregisterReceiver.
	 */
	private void registerReceiver() {
		// These are the three actions that onReceive handles.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.telretix.browser.action_received_location_ok");
		filter.addAction("com.telretix.browser.action_received_location_fail");
		filter.addAction("com.telretix.browser.action_refresh_weather");
		getContext().registerReceiver(receiver, filter);
	}

	/**
	 * True at start and after a reply, a load error or a location failure; false only after
	 * showLoading.
	 */
	public boolean isRequestFinished() {
		return requestFinished;
	}

	/**
	 * Uses the same bands as setAirQuality. Negative values fall into the first band, since they
	 * are at most 50.
	 */
	private AirQualityEnum getAirQuality(int airQulity) {
		if (airQulity <= 50) {
			return AirQualityEnum.AirQuality1;
		} else if (airQulity <= 100) {
			return AirQualityEnum.AirQuality2;
		} else if (airQulity <= 150) {
			return AirQualityEnum.AirQuality3;
		} else if (airQulity <= 200) {
			return AirQualityEnum.AirQuality4;
		} else if (airQulity <= 300) {
			return AirQualityEnum.AirQuality5;
		} else {
			return AirQualityEnum.AirQuality6;
		}
	}

	/**
	 * Receives the raw reply text; WeatherView parses it, and a null parse result counts as a
	 * failed load.
	 */
	public interface OnWeatherDataListener {
		public void onWeatherData(String weatherJson);
	}

	public interface OnAirQualityListener {
		/**
		 * A negative value is shown as a failed air-quality load.
		 */
		public void onAirQualityData(int airQulity);
	}

	/**
	 * Nulls the receiver, so a second call does nothing instead of throwing
	 * IllegalArgumentException for a receiver that is no longer registered.
	 */
	public void unregisterReceiver() {
		if (receiver != null) {
			getContext().unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
