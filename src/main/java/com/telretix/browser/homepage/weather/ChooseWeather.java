/*
 * Lets the user pick the place whose weather is shown. The user drills down from a hot-city list
 * with a GPS header row to a second-level list and then a third-level list, or types into a search
 * box whose matches come from CityManager. Each final choice is sent as an action_refresh_weather
 * broadcast carrying city, district and a query key, and the activity then finishes. provinceName
 * and cityName remember the parent names picked along the way and shape the key in queryWeather.
 * Back hides the visible lists one layer at a time before the activity closes.
 */
package com.telretix.browser.homepage.weather;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.base.BaseAdapter2;
import com.telretix.browser.base.LemonBaseActivity;
import com.telretix.browser.common.ui.CommonTitleBar;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.utils.ConfigWrapper;
import com.telretix.browser.utils.LogUtil;
import com.telretix.browser.utils.ToastUtil;
import com.vc.skinlib.manager.SkinManager;

import java.util.ArrayList;
import java.util.List;

public class ChooseWeather extends LemonBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * 热门城市列表.
	 */
	private ListView hotCityList;
	
	/**
	 * 城市列表.
	 */
	private ListView cityList;
	
	/**
	 * 县级列表.
	 */
	private ListView countyList;
	
	/**
	 * searchCity shows this list for a non-empty keyword. It is hidden again on empty text, by the
	 * clear button, by back, or when showCityList runs.
	 */
	private ListView searchResultList;
	
	/**
	 * 热门城市列表的GPS定位项.
	 */
	private View gpsItemView;
	
	/**
	 * GPS定位显示的位置.
	 */
	private TextView gpsCityView;
	
	/**
	 * 搜索输入框.
	 */
	private EditText searchEdit;
	
	/**
	 * 清空搜索输入框按钮.
	 */
	private View clearButton;
	
	/**
	 * 热门城市.
	 */
	private List<String> hotCities;
	
	/**
	 * 城市列表. 
	 */
	private List<String> cities;
	
	/**
	 * 区县列表.
	 */
	private List<String> counties;
	
	/**
	 * 搜索结果.
	 */
	private List<CityInfo> searchResults;
	
	
	/**
	 * 热门城市Adapter.
	 */
	private BaseAdapter2<String> hotCityAdapter;
	/**
	 * 城市Adapter.
	 */
	private BaseAdapter2<String> cityAdapter;
	/**
	 * 区县Adapter.
	 */
	private BaseAdapter2<String> countyAdapter;

	/**
	 * 搜索结果Adapter.
	 */
	private BaseAdapter2<CityInfo> searchAdapter;
	
	/**
	 * 选中的省份.
	 */
	private String provinceName;
	
	/**
	 * 选中的市.
	 */
	private String cityName;
	
	/**
	 * The order matters: initContent needs the views found by initViews, and the text watcher
	 * added in bindListeners calls searchCity, which needs searchAdapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_weather);
		initViews();
		initContent();
		bindListeners();
	}
	
	/**
	 * gpsItemView is inflated without a parent so that initHotCities can attach it as a list
	 * header.
	 */
	private void initViews() {
		hotCityList = (ListView) findViewById(R.id.lv_hot_city);
		cityList = (ListView) findViewById(R.id.lv_city);
		countyList = (ListView) findViewById(R.id.lv_county);
		searchResultList = (ListView) findViewById(R.id.lv_search_result);
		gpsItemView = LayoutInflater.from(this).inflate(R.layout.item_gps, null);
		gpsCityView = (TextView) gpsItemView.findViewById(R.id.tv_gps_city);
		searchEdit = (EditText) findViewById(R.id.edit_text);
		clearButton = findViewById(R.id.btn_clear);
	}
	
	/**
	 * updateLocationText writes into gpsCityView, so it must run after initViews.
	 */
	private void initContent() {
		updateLocationText();
		initHotCities();
		initCityAdapter();
		initCountyAdapter();
		initSearchAdapter();
	}
	
	/**
     * 更新gps定位位置.
     */
    private void updateLocationText() {
    	// The label is "city - district" when a district is saved and the city alone otherwise.
    	// The not-located text and fail icon appear only when both saved values are empty, since a
    	// district alone still gives a non-empty label.
    	String cityName = ConfigWrapper.getString("location_city", "");
    	String districtName = ConfigWrapper.getString("location_district", "");
    	if (!TextUtils.isEmpty(districtName)) {
    		cityName = cityName + " - " + districtName;
    	}
        if (!TextUtils.isEmpty(cityName)) {
            gpsCityView.setText(cityName);
            gpsCityView.setCompoundDrawablesWithIntrinsicBounds(
                    SkinManager.getInstance().getDrawable(R.drawable.location_ok), null, null, null);
        } else {
            gpsCityView.setText("未开启定位");
            gpsCityView.setCompoundDrawablesWithIntrinsicBounds(
                    SkinManager.getInstance().getDrawable(R.drawable.location_fail), null, null, null);
        }

    }
	
	private void bindListeners() {
		hotCityList.setOnItemClickListener(this);
		cityList.setOnItemClickListener(this);
		countyList.setOnItemClickListener(this);
		searchResultList.setOnItemClickListener(this);
		clearButton.setOnClickListener(this);
		// Every edit reruns the search; emptying the box hides the clear button and collapses the
		// results.
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					String key = s.toString();
					clearButton.setVisibility(View.VISIBLE);
					searchCity(key);
				} else {
					clearButton.setVisibility(View.GONE);
					searchCity(null);
				}
			}
		});
		// The activity itself is the back listener, and onClick sends common_img_back to
		// onBackPressed.
		CommonTitleBar titleBar = (CommonTitleBar)findViewById(R.id.title_bar);
		titleBar.setOnBackListener(this);
	}
	
	/**
	 * An empty or null keyword empties the current result list in place and hides it. Otherwise
	 * the list is replaced by CityManager's matches, which onItemClick later indexes by position.
	 */
	private void searchCity(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			searchResults.clear();
			searchAdapter.updateData(searchResults);
			searchResultList.setVisibility(View.GONE);
		} else {
			searchResults = CityManager.getInstance().searchCity(keyword);
			searchAdapter.updateData(searchResults);
			searchResultList.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 初始化热门城市.
	 */
	private void initHotCities() {
		// The header is added before setAdapter so that it occupies position 0. ListView reports a
		// header row's id as -1, which onItemClick treats as the location pick. Data rows are
		// looked up by id, which assumes the adapter reports each row's index as its id.
		hotCityList.addHeaderView(gpsItemView);
		String[] cities = getResources().getStringArray(R.array.hot_city);
		hotCities = new ArrayList<String>();
		for (int i = 0; i < cities.length; i++) {
			hotCities.add(cities[i]);
		}
		hotCityAdapter = new CityAdapter(this);
		hotCityList.setAdapter(hotCityAdapter);
		hotCityAdapter.updateData(hotCities);
	}
	
	/**
	 * 初始化城市Adapter.
	 */
	private void initCityAdapter() {
		cityAdapter = new CityListAdapter(this);
		cityList.setAdapter(cityAdapter);
	}
	
	/**
	 * 初始化区县Adapter.
	 */
	private void initCountyAdapter() {
		countyAdapter = new CitySelectAdapter(this);
		countyList.setAdapter(countyAdapter);
	}
	
	/**
	 * 初始化搜索结果区域Adapter.
	 */
	private void initSearchAdapter() {
		searchAdapter = new LocationAdapter(this);
		searchResultList.setAdapter(searchAdapter);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == hotCityList) {
			LogUtil.debug("", "onItemClick -- mLvHotCity");
			LogUtil.debug("", "position -- " + position);
			LogUtil.debug("", "id -- " + id);
			if (id == -1) {  //点击GPS定位
				useLocation();
			} else if (id == 0 ||
					id == 4) {
				return;  // id为0和4的项不处理
			} else {
				
				// Uses id rather than position, because the header row shifts positions by one.
				String cityName = hotCities.get((int) id);
				// An earlier pick's province and city are not this one's parents.
				provinceName = null;
				this.cityName = null;
				// A name with second-level entries opens that list, unless the only entry is the
				// name itself, in which case it is queried directly. For example, list [X] for hot
				// city X goes straight to queryWeather(X). When the list opens, the hot name
				// becomes provinceName.
				cities = CityManager.getInstance().getDistrictList(cityName);
				if (cities != null && cities.size() > 0) {
					if (cities.size() == 1
							&& TextUtils.equals(cityName, cities.get(0))) {
						LogUtil.debug("", "跳转查询~~~cityName == "
								+ cityName);
						queryWeather(cityName);
					} else {
						LogUtil.debug("", "显示城市列表：");
						LogUtil.debug("",
								cityName + "  城市个数  " + cities.size());
						showCityList();
						provinceName = cityName;
					}
				} else {
					// With no second-level entries, the code tries third-level entries under the
					// same name, using the same shortcut for a single entry equal to the name; a
					// name with no children at all is queried as is.
					counties = CityManager.getInstance().getCityChildList(cityName);
					if (counties != null && counties.size() > 0) {
						if (counties.size() == 1
								&& TextUtils.equals(cityName, counties.get(0))) {
							LogUtil.debug("", "跳转查询~~~cityName == "
									+ cityName);
							queryWeather(cityName);
						} else {
							LogUtil.debug("", "显示区县列表：");
							LogUtil.debug("",
									cityName + "  区县个数  " + counties.size());
							showCountyList();
							this.cityName = cityName;
						}
					} else {
						LogUtil.debug("", "跳转查询~~~cityName == "
								+ cityName);
						queryWeather(cityName);
					}
					
				}
			}
		} else if (parent == cityList) {
			LogUtil.debug("", "onItemClick -- mLvCity");
			LogUtil.debug("", "position -- " + position);
			LogUtil.debug("", "id -- " + id);
			// Clears cityName but keeps the provinceName set by the hot pick, so a query from this
			// list can still get a province-prefixed key.
			String cityName = cities.get((int)id);
			this.cityName = null;
			counties = CityManager.getInstance().getCityChildList(cityName);
			if (counties != null && counties.size() > 0) {
				if (counties.size() == 1 && TextUtils.equals(cityName, counties.get(0))) {
					LogUtil.debug("", "跳转查询~~~cityName == " + cityName);
					queryWeather(cityName);
				} else {
					LogUtil.debug("", "显示区县列表：");
					LogUtil.debug("", cityName + "  区县个数  " + counties.size());
					showCountyList();
					this.cityName = cityName;
				}
			} else {
				LogUtil.debug("", "跳转查询~~~cityName == " + cityName);
				queryWeather(cityName);
			}
			
			
		} else if (parent == countyList) {
			LogUtil.debug("", "onItemClick -- mLvCounty");
			LogUtil.debug("", "position -- " + position);
			LogUtil.debug("", "id -- " + id);
			// Both remembered parent names are still set here, so queryWeather prefers cityName
			// when it builds the key.
			String districtName = counties.get((int)id);
			queryWeather(districtName);
		} else if (parent == searchResultList) {
			LogUtil.debug("", "onItemClick -- mLvSearchResult");
			LogUtil.debug("", "position -- " +  position);
			LogUtil.debug("", "id -- "+id);
			// The search list has no header, so position indexes searchResults directly.
			CityInfo info = searchResults.get(position);
			queryWeatherFromResult(info);
		}
	}
	
	/**
	 * 点击定位，按定位的城市查询天气.
	 */
	private void useLocation() {
		// This path works only when a location city has been saved. It sets
		// get_weather_by_location to true, while both other query paths set it to false. The key
		// is the district alone, unless CityManager's hasCity accepts the district name, in which
		// case it becomes city plus district.
		String cityName = ConfigWrapper.getString("location_city", "");
		String districtName = ConfigWrapper.getString("location_district", "");
		if (!TextUtils.isEmpty(cityName)) {
			ConfigWrapper.putBoolean("get_weather_by_location", true);
			ConfigWrapper.commit();
			String key = districtName;
			if (CityManager.getInstance().hasCity(districtName)) {
				key = cityName + districtName;
			}
			Intent broadCast = new Intent("com.telretix.browser.action_refresh_weather");
			broadCast.putExtra("city", cityName);
			broadCast.putExtra("district", districtName);
			broadCast.putExtra("weather_quary_key", key);
			sendBroadcast(broadCast);
			finish();
		} else {
			ToastUtil.getInstance().show(R.string.weather_not_location_tip);
		}
		
	}
	
	/**
	 * 点击城市列表，查询天气.
	 * @param districtName
	 */
	private void queryWeather(String districtName) {
		// The key and the city extra depend on the remembered parents: cityName wins over
		// provinceName, and a parent equal to the picked name is ignored. For example, with
		// cityName A and a pick B that hasCity accepts, the key is AB and city is A. If hasCity
		// rejects B, the key stays B but city is still A. With neither parent set, only district B
		// and key B are sent.
		Statistics.incrementStatCount("a33");
		ConfigWrapper.putBoolean("get_weather_by_location", false);
		ConfigWrapper.commit();
		String key = districtName;
		Intent broadCast = new Intent("com.telretix.browser.action_refresh_weather");
		if (CityManager.getInstance().hasCity(districtName)) {
			if (!TextUtils.isEmpty(cityName) && !TextUtils.equals(districtName, cityName)) {
				key = cityName + districtName;
				broadCast.putExtra("city", cityName);
			} else if (!TextUtils.isEmpty(provinceName) && !TextUtils.equals(districtName, provinceName)) {
				key = provinceName + districtName;
				broadCast.putExtra("city", provinceName);
			}
		} else if (!TextUtils.isEmpty(cityName) && !TextUtils.equals(districtName, cityName)) {
			broadCast.putExtra("city", cityName);
		} else if (!TextUtils.isEmpty(provinceName) && !TextUtils.equals(districtName, provinceName)) {
			broadCast.putExtra("city", provinceName);
		}
		broadCast.putExtra("district", districtName);
		broadCast.putExtra("weather_quary_key", key);
		sendBroadcast(broadCast);
		finish();
	}
	
	/**
	 * 从搜索结果选取地址，查询天气.
	 * @param info
	 */
	private void queryWeatherFromResult(CityInfo info) {
		// When info.city equals info.name, the province serves as the parent; otherwise the city
		// does. The parent is prefixed to the key only when hasCity accepts the name, but it is
		// always sent as the city extra.
		Statistics.incrementStatCount("a32");
		ConfigWrapper.putBoolean("get_weather_by_location", false);
		ConfigWrapper.commit();
		String key = info.name;
		Intent broadCast = new Intent("com.telretix.browser.action_refresh_weather");
		if (TextUtils.equals(info.city, info.name)) {
			if (CityManager.getInstance().hasCity(key)) {
				key = info.province + info.name;
			}
			broadCast.putExtra("city", info.province);
			broadCast.putExtra("district", info.name);
			broadCast.putExtra("weather_quary_key", key);
		} else {
			if (CityManager.getInstance().hasCity(key)) {
				key = info.city + info.name;
			}
			broadCast.putExtra("city", info.city);
			broadCast.putExtra("district", info.name);
			broadCast.putExtra("weather_quary_key", key);
		}
		
		sendBroadcast(broadCast);
		finish();
	}
	
	/**
	 * 展示城市列表.
	 */
	private void showCityList() {
		// Hides the third-level and search lists so the new second-level list is the one on show.
		// A null list is replaced by an empty one before the adapter receives it.
		if (cities == null) {
			cities = new ArrayList<String>();
		}
		cityAdapter.updateData(cities);
		cityList.setVisibility(View.VISIBLE);
		countyList.setVisibility(View.GONE);
		searchResultList.setVisibility(View.GONE);
	}
	
	/**
	 * 展示区县列表.
	 */
	private void showCountyList() {
		// Leaves cityList's visibility unchanged, so onBackPressed, which checks countyList first,
		// steps back to it.
		if (counties == null) {
			counties = new ArrayList<String>();
		}
		countyAdapter.updateData(counties);
		countyList.setVisibility(View.VISIBLE);
		searchResultList.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View view) {
		// btn_clear empties the box, which lets the text watcher reset the search, and also hides
		// the results directly.
		int id = view.getId();
		switch (id) {
		case R.id.btn_clear:
			searchEdit.setText("");
			searchResultList.setVisibility(View.GONE);
			break;
		case R.id.common_img_back:
			onBackPressed();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Closes the innermost visible layer first: search, then the third-level list, then the
	 * second-level list. The activity closes only when none of these is shown and the hot list is;
	 * if the hot list is hidden as well, back does nothing.
	 */
	@Override
	public void onBackPressed() {
		hideIM();
		if (searchResultList.isShown()) {
			searchEdit.setText("");
			searchResultList.setVisibility(View.GONE);
		} else if (countyList.isShown()) {
			countyList.setVisibility(View.GONE);
		} else if (cityList.isShown()) {
			cityList.setVisibility(View.GONE);
		} else if (hotCityList.isShown()) {
			super.onBackPressed();
		}
	}
	
	/**
	 * Every exit plays the same slide transition, including a broadcast pick and the system back
	 * that reaches super.onBackPressed.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left,
				R.anim.slid_out_to_right);
	}
}
