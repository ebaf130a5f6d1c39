/*
 * Shows a settings screen of on/off switches for the home page cards (weather, logos, news,
 * navigate, tools, hot card, banner, float) and keeps each switch in step with ConfigManager.
 * onCreate runs initViews, which hides rows the app or server config does not allow, then
 * syncSwitchStates, which loads stored values into the switches, then bindListeners. Tapping a row
 * flips its switch through changeChecked, and six of the eight rows also send a "Setting"
 * statistics event. onCheckedChanged writes the new value back to ConfigManager. Every read and
 * write goes through the ConfigManager singleton, so the screen keeps no state of its own beyond
 * the switch views.
 */
package com.telretix.browser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.telretix.browser.JuziApp;
import com.telretix.browser.R;
import com.telretix.browser.base.LemonBaseActivity;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.view.switchbutton.SwitchButton;

import java.util.HashMap;
import java.util.Map;

/**
 * Acts as both the row click listener and the switch change listener; each callback dispatches on
 * the id of the view it receives.
 */
public class ModuleManagerActivity extends LemonBaseActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * One switch per card; all are assigned in initViews and must be non-null before
	 * syncSwitchStates or bindListeners runs.
	 */
	private SwitchButton weatherSwitch;
	private SwitchButton logosSwitch;
	private SwitchButton newsSwitch;
	private SwitchButton navigateSwitch;
	private SwitchButton toolsSwitch;
	private SwitchButton newsEuropeSwitch;
	private SwitchButton bannerSwitch;
	private SwitchButton floatSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_manager);
		// Order matters: the switches get their stored values before any listener is attached, so
		// these initial setChecked calls cannot reach onCheckedChanged and write back to
		// ConfigManager.
		initViews();
		syncSwitchStates();
		bindListeners();
	}

	private void initViews() {
		logosSwitch = findViewById(R.id.sb_module_logos);
		newsSwitch = findViewById(R.id.sb_module_news);
		navigateSwitch = findViewById(R.id.sb_module_navigate);
		toolsSwitch = findViewById(R.id.sb_module_tools);
		newsEuropeSwitch = findViewById(R.id.sb_module_news_europe);
		weatherSwitch = findViewById(R.id.sb_module_weather);
		bannerSwitch = findViewById(R.id.sb_module_banner);
		floatSwitch = findViewById(R.id.sb_module_float);

		// News and navigate rows and their separators are shown or hidden together; a row left
		// GONE makes its switch's isShown() false, so its toggle method does nothing.
		if (JuziApp.getInstance().shouldShowNewsAndNavigate()) {
			findViewById(R.id.line_module_navigate).setVisibility(View.VISIBLE);
			findViewById(R.id.line_separate_navigate).setVisibility(
					View.VISIBLE);
			findViewById(R.id.line_module_news).setVisibility(View.VISIBLE);
			findViewById(R.id.line_separate_news).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.line_module_navigate).setVisibility(View.GONE);
			findViewById(R.id.line_separate_navigate).setVisibility(View.GONE);
			findViewById(R.id.line_separate_news).setVisibility(View.GONE);
			findViewById(R.id.line_module_news).setVisibility(View.GONE);
		}

		// The hot card row appears only when the server supplies it; its switch label then comes
		// from the server title, and a null title keeps the label set in the layout.
		if (!ConfigManager.getInstance().isHotCardFromServer()) {
			findViewById(R.id.line_module_news_europe).setVisibility(View.GONE);
			findViewById(R.id.line_separate_new_europe).setVisibility(
					View.GONE);
		} else {
			findViewById(R.id.line_module_news_europe).setVisibility(
					View.VISIBLE);
			findViewById(R.id.line_separate_new_europe).setVisibility(
					View.VISIBLE);
			String title = ConfigManager.getInstance().getHotCardTitle();
			if (title != null) {
				newsEuropeSwitch.setText(title);
			}
		}

		if (ConfigManager.getInstance().isFloatEnableServer()) {
			findViewById(R.id.line_module_float).setVisibility(View.VISIBLE);
			findViewById(R.id.line_separate_float).setVisibility(View.VISIBLE);

		} else {
			findViewById(R.id.line_module_float).setVisibility(View.GONE);
			findViewById(R.id.line_separate_float).setVisibility(View.GONE);
		}

		// Unlike the other optional rows, the banner row has no separator to show or hide.
		if (ConfigManager.getInstance().isBannerEnableServer()) {
			findViewById(R.id.line_module_banner).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.line_module_banner).setVisibility(View.GONE);
		}
	}

	/**
	 * Only copies stored values into the switches and writes nothing back. Banner and float use
	 * their local flags here, while the server flags only decide row visibility in initViews.
	 */
	private void syncSwitchStates() {
		boolean isWeatherEnable = ConfigManager.getInstance()
				.isCardWeatherEnabled();
		boolean isLogosEnable = ConfigManager.getInstance()
				.isCardLogosEnabled();
		boolean isNewsEnable = ConfigManager.getInstance().isCardNewsEnabled();
		boolean isNavigateEnable = ConfigManager.getInstance()
				.isCardNavigateEnabled();
		boolean isToolsEnable = ConfigManager.getInstance()
				.isCardToolsEnabled();
		boolean isNewsEuropeEnable = ConfigManager.getInstance()
				.isHotCardActive();

		boolean isFloatActivityEnabledLocal = ConfigManager.getInstance()
				.isFloatEnableLocal();
		boolean isBannerEnabledLocal = ConfigManager.getInstance()
				.isBannerEnableLocal();

		weatherSwitch.setChecked(isWeatherEnable);
		logosSwitch.setChecked(isLogosEnable);
		newsSwitch.setChecked(isNewsEnable);
		navigateSwitch.setChecked(isNavigateEnable);
		toolsSwitch.setChecked(isToolsEnable);
		newsEuropeSwitch.setChecked(isNewsEuropeEnable);
		bannerSwitch.setChecked(isBannerEnabledLocal);
		floatSwitch.setChecked(isFloatActivityEnabledLocal);
	}

	/**
	 * Row taps go to onClick and direct switch changes go to onCheckedChanged; row ids
	 * (line_module_*) and switch ids (sb_module_*) are separate, which keeps the two switch
	 * statements apart.
	 */
	private void bindListeners() {
		findViewById(R.id.line_module_weather).setOnClickListener(this);
		findViewById(R.id.line_module_logos).setOnClickListener(this);
		findViewById(R.id.line_module_news).setOnClickListener(this);
		findViewById(R.id.line_module_navigate)
				.setOnClickListener(this);
		findViewById(R.id.line_module_tools).setOnClickListener(this);
		findViewById(R.id.line_module_news_europe)
				.setOnClickListener(this);
		findViewById(R.id.line_module_banner)
				.setOnClickListener(this);
		findViewById(R.id.line_module_float)
				.setOnClickListener(this);
		bannerSwitch.setOnCheckedChangeListener(this);
		weatherSwitch.setOnCheckedChangeListener(this);
		logosSwitch.setOnCheckedChangeListener(this);
		newsSwitch.setOnCheckedChangeListener(this);
		navigateSwitch.setOnCheckedChangeListener(this);
		toolsSwitch.setOnCheckedChangeListener(this);
		newsEuropeSwitch.setOnCheckedChangeListener(this);
		floatSwitch.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View view) {
		// Maps a row id to its toggle method; any other id falls through with no action.
		switch (view.getId()) {
		case R.id.line_module_weather:
			toggleWeather();
			break;
		case R.id.line_module_logos:
			toggleLogos();
			break;
            case R.id.line_module_banner:
                toggleBanner();
                break;
		case R.id.line_module_news:
			toggleNews();
			break;
		case R.id.line_module_navigate:
			toggleNavigate();
			break;
		case R.id.line_module_tools:
			toggleTools();
			break;
		case R.id.line_module_news_europe:
			toggleNewsEurope();
			break;
            case R.id.line_module_float:
                toggleFloat();
                break;
		}
	}

    /**
     * Each toggle acts only while its switch is on screen, flips it with changeChecked, then
     * reports. The on/off code is read after the flip, so turning the banner on records
     * Setting_cardbanner_on under the banner's Chinese option label.
     */
    private void toggleBanner() {
        if (bannerSwitch.isShown()) {
            bannerSwitch.changeChecked(!bannerSwitch.isChecked());
            reportSetting(
                    "首页卡片管理-推广专栏开关",
                    bannerSwitch.isChecked() ? "Setting_cardbanner_on"
                            : "Setting_cardbanner_off");
        }
    }

    private void toggleWeather() {
		if (weatherSwitch.isShown()) {
			weatherSwitch.changeChecked(!weatherSwitch.isChecked());
			reportSetting(
					"首页卡片管理-天气开关",
					weatherSwitch.isChecked() ? "Setting_cardweather_on"
							: "Setting_cardweather_off");
		}
	}

	private void toggleLogos() {
		if (logosSwitch.isShown()) {
			logosSwitch.changeChecked(!logosSwitch.isChecked());
			reportSetting("首页卡片管理-快速访问开关",
					logosSwitch.isChecked() ? "Setting_cardtile_on"
							: "Setting_cardtile_off");
		}
	}

	private void toggleNews() {
		if (newsSwitch.isShown()) {
			newsSwitch.changeChecked(!newsSwitch.isChecked());

			reportSetting("首页卡片管理-每日热点开关",
					newsSwitch.isChecked() ? "Setting_cardnew_on"
							: "Setting_cardnew_off");

		}
	}

	private void toggleNavigate() {
		if (navigateSwitch.isShown()) {
			navigateSwitch.changeChecked(!navigateSwitch.isChecked());
			reportSetting("首页卡片管理-常用网站开关",
					navigateSwitch.isChecked() ? "Setting_cardwebsite_on"
							: "Setting_cardwebsite_off");
		}
	}

	private void toggleTools() {
		if (toolsSwitch.isShown()) {
			toolsSwitch.changeChecked(!toolsSwitch.isChecked());
			reportSetting("首页卡片管理-工具模块开关",
					toolsSwitch.isChecked() ? "Setting_cardtool_on"
							: "Setting_cardtool_off");
		}
	}

	/**
	 * The hot card and float toggles flip their switch but record no Setting event.
	 */
	private void toggleNewsEurope() {
		if (newsEuropeSwitch.isShown()) {
			newsEuropeSwitch.changeChecked(!newsEuropeSwitch.isChecked());
		}
	}

	private void toggleFloat() {
		if (floatSwitch.isShown()) {
			floatSwitch.changeChecked(!floatSwitch.isChecked());
		}
	}

	/**
	 * Persists a switch change: each case compares the new state with the stored one and writes
	 * only when they differ, so a callback that repeats the stored value causes no write. Ids
	 * other than the eight switches are ignored.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.sb_module_weather:
            if (isChecked != ConfigManager.getInstance().isCardWeatherEnabled()) {
                ConfigManager.getInstance().setCardWeatherEnabled(isChecked);
            }

            break;
		case R.id.sb_module_logos:
            if (isChecked != ConfigManager.getInstance().isCardLogosEnabled()) {
                ConfigManager.getInstance().setCardLogosEnabled(isChecked);
            }
			break;
        case R.id.sb_module_banner:
            if (isChecked != ConfigManager.getInstance().isBannerEnableLocal()) {
                ConfigManager.getInstance().setBannerEnableLocal(isChecked);
            }
            break;
		case R.id.sb_module_news:
            if (isChecked != ConfigManager.getInstance().isCardNewsEnabled()) {
                ConfigManager.getInstance().setCardNewsEnabled(isChecked);
            }
			break;
		case R.id.sb_module_navigate:
            if (isChecked != ConfigManager.getInstance().isCardNavigateEnabled()) {
                ConfigManager.getInstance().setCardNavigateEnabled(isChecked);
            }
            break;
		case R.id.sb_module_tools:
            if (isChecked != ConfigManager.getInstance().isCardToolsEnabled()) {
                ConfigManager.getInstance().setCardToolsEnabled(isChecked);
            }
			break;
		case R.id.sb_module_news_europe:
            if (isChecked != ConfigManager.getInstance().isHotCardActive()) {
                ConfigManager.getInstance().setHotCardActive(isChecked);
            }
			break;
            case R.id.sb_module_float:
                if (isChecked != ConfigManager.getInstance().isFloatEnableLocal()) {
                    ConfigManager.getInstance().setFloatEnableLocal(isChecked);
                }
                break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The slide animation runs on every finish, including the default back-press path, so the
	 * screen always leaves toward the right.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_in_from_left, R.anim.slid_out_to_right);
	}

	/**
	 * Records a per-switch event whose name depends on the switch id, with USER_ACTION set to OPEN
	 * or CLOSE; for example a checked weather switch sends moduleManagerWeatherSwitch with
	 * USER_ACTION OPEN. Nothing here touches ConfigManager.
	 */
	public void reportSwitchChange(CompoundButton buttonView, boolean isChecked) {
		Map<String, String> event = new HashMap<String, String>();
		switch (buttonView.getId()) {
		case R.id.sb_module_weather:
			event.put("USER_ACTION", isChecked ? "OPEN" : "CLOSE");
			Statistics.recordEventWithMap("moduleManagerWeatherSwitch", event);
			break;
		case R.id.sb_module_logos:
			event.put("USER_ACTION", isChecked ? "OPEN" : "CLOSE");
			Statistics.recordEventWithMap("moduleManagerLogoNavigateSwitch",
					event);
			break;
            case R.id.sb_module_banner:
                event.put("USER_ACTION", isChecked ? "OPEN" : "CLOSE");
                Statistics.recordEventWithMap("moduleManagerBannerSwitch",
                        event);
                break;
		case R.id.sb_module_news:
			event.put("USER_ACTION", isChecked ? "OPEN" : "CLOSE");
			Statistics
					.recordEventWithMap("moduleManagerNewsSwitch", event);
			break;
		case R.id.sb_module_navigate:
			event.put("USER_ACTION", isChecked ? "OPEN" : "CLOSE");
			Statistics.recordEventWithMap("moduleManagerNormalUrlSwitch", event);
			break;
		case R.id.sb_module_tools:
			event.put("USER_ACTION", isChecked ? "OPEN" : "CLOSE");
			Statistics.recordEventWithMap("moduleManagerToolsSwitch", event);
			break;
		case R.id.sb_module_news_europe:
			event.put("USER_ACTION", isChecked ? "OPEN" : "CLOSE");
			Statistics.recordEventWithMap("moduleManagerHotNewsSwitch", event);
			break;
            case R.id.sb_module_float:
                event.put("USER_ACTION", isChecked ? "OPEN" : "CLOSE");
                Statistics.recordEventWithMap("moduleManagerFloatSwitch", event);
                break;
		default:
			break;
		}
	}

	/**
	 * Builds a one-entry map keyed by the option label with the on/off code as its value, and
	 * records it under the shared event name Setting.
	 */
	private void reportSetting(String option, String content) {
		Map<String, String> event = new HashMap<String, String>();
		event.put(option, content);
		Statistics.recordEventWithMap("Setting", event);
	}

}
