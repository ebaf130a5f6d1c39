/*
 * Drives the home page weather card, the ChooseWeather city picker, and the parsing and place
 * lookup behind them against StandInServer, whose request log each test queries by path and
 * parameters. HostLocation shadows location so a test can set where the host is, and the browsing
 * server is started once for tests that open BrowserActivity. Weather state lives in ConfigWrapper
 * under city, district, weather_quary_key and weather_json: tests write these keys before building
 * a card and read them back after a pick. The server log is cleared before each test, so every
 * count found covers only that test.
 */
package com.telretix.browser.homepage.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.Waits;
import com.telretix.browser.activity.BrowserActivity;
import com.telretix.browser.activity.BrowsingTest;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.stub.HostLocation;
import com.telretix.browser.stub.StandInServer;
import com.telretix.browser.utils.ConfigWrapper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostLocation.class)
public class WeatherTest {

    /**
     * Shared by the whole class; request counts hold only because clearServer runs before each
     * test.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
        // Also started here because some tests open the full browser through BrowsingTest.start.
        BrowsingTest.startServer();
    }

    @Before
    public void clearServer() {
        server.clear();
    }

    /** A weather card made in code on an activity. */
    private static WeatherView card() {
        // A plain Activity taken through its lifecycle gives the card a window without starting
        // the browser.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WeatherView card = new WeatherView(host);
        host.setContentView(card);
        return card;
    }

    /**
     * Casts the found view to TextView, so the id must name a text view under root.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void cardLoadsTheStoredCityFromTheServer() {
        // All three keys are committed before the card is built, so loadCachedWeather finds them.
        ConfigWrapper.put("city", "江苏");
        ConfigWrapper.put("district", "南京");
        ConfigWrapper.put("weather_quary_key", "南京");
        ConfigWrapper.commit();
        WeatherView card = card();
        List<Boolean> results = new ArrayList<>();
        card.setRefreshListener(listener(results));
        card.loadCachedWeather(null);
        // With no weather_json stored, the loading tip shows at once, before the server answers.
        assertEquals(View.VISIBLE, card.findViewById(R.id.rl_loading_tip).getVisibility());

        Waits.until("weather shown", () -> text(card, R.id.city).equals("南京"));
        // One request with wid 601 and type 1; across these tests type 1 goes with a stored or
        // picked place and type 0 with a located one.
        assertEquals(1, server.find("weather.php", "wid", "601", "type", "1").size());
        assertEquals("10", text(card, R.id.temp));
        // The range shows low first, then high.
        assertEquals("5° / 13°", text(card, R.id.temp_area));
        assertEquals("阴", text(card, R.id.weather));
        assertEquals("78", text(card, R.id.air_quality));
        assertEquals("良", text(card, R.id.air_quality_text));
        assertEquals(View.VISIBLE, card.findViewById(R.id.rl_weather).getVisibility());
        // The reply is cached under weather_json, which a later card shows before asking again.
        assertTrue(ConfigWrapper.get("weather_json", "").contains("南京"));
        assertTrue(card.isRequestFinished());

        // a pull on the home page asks again and reports the outcome
        card.requestWeather();
        // Two results in all: the first load and this refresh, each reported through
        // onLoadingChanged.
        Waits.until("refreshed", () -> results.size() == 2);
        assertEquals(Arrays.asList(true, true), results);
        assertEquals(2, server.find("weather.php", "wid", "601", "type", "1").size());
    }

    @Test
    public void aFreshInstallShowsTheHostsCityAndThePickersLocatedRowPicksIt() {
        // The HostLocation shadow returns these coordinates and place names to the app's location
        // lookup.
        HostLocation.set(23.13, 113.33, "广州市", "天河区");
        BrowserActivity main = BrowsingTest.start();
        View card = main.findViewById(R.id.weather_view);
        // The card shows the district without its trailing 区, so the wait matches 天河.
        Waits.until("weather shown", () -> text(card, R.id.city).equals("天河"));
        assertEquals(1, server.find("weather.php", "wid", "502", "type", "0").size());

        // The tap starts ChooseWeather; its intent comes from the main activity's shadow and
        // builds the picker.
        card.findViewById(R.id.rl_city).performClick();
        ChooseWeather choose = Robolectric.buildActivity(ChooseWeather.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("广州市 - 天河区", text(choose.getWindow().getDecorView(), R.id.tv_gps_city));
        ListView hot = choose.findViewById(R.id.lv_hot_city);
        // Row 0 of the hot list is the located place: picking it closes the picker and sends a new
        // request for the same wid with type 1.
        hot.performItemClick(null, 0, hot.getItemIdAtPosition(0));
        assertTrue(choose.isFinishing());
        Waits.until("asked by the district", () -> !server.find("weather.php", "wid", "502", "type", "1").isEmpty());
    }

    @Test
    public void withNoLocationTheCardOffersThePickerWhoseLocatedRowSaysSo() {
        // No HostLocation.set here, so the card has no place and offers its select-city button
        // instead of weather.
        BrowserActivity main = BrowsingTest.start();
        View pick = main.findViewById(R.id.btn_select_city);
        // isShown waits until the button and every parent are visible.
        Waits.until("the city picker offered", pick::isShown);
        pick.performClick();
        ChooseWeather choose = Robolectric.buildActivity(ChooseWeather.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("未开启定位", text(choose.getWindow().getDecorView(), R.id.tv_gps_city));
    }

    @Test
    public void choosingACityReloadsTheCard() {
        WeatherView card = card();
        List<String> events = new ArrayList<>();
        // Records callbacks in order, so the test can check that onRefresh comes before the load
        // result.
        card.setRefreshListener(new RefreshListener() {
            @Override
            public void onLoadingChanged(boolean ok) {
                events.add("loaded " + ok);
            }

            @Override
            public void onRefresh() {
                events.add("refresh");
            }
        });
        ChooseWeather choose = Robolectric.buildActivity(ChooseWeather.class).setup().get();
        ListView hot = choose.findViewById(R.id.lv_hot_city);
        ListView cities = choose.findViewById(R.id.lv_city);
        ListView counties = choose.findViewById(R.id.lv_county);
        assertEquals("未开启定位", text(choose.getWindow().getDecorView(), R.id.tv_gps_city));

        // position 0 is the location row, so hot_city[i] sits at i + 1
        int jiangsu = Arrays.asList(choose.getResources().getStringArray(R.array.hot_city)).indexOf("江苏") + 1;
        hot.performItemClick(null, jiangsu, hot.getItemIdAtPosition(jiangsu));
        assertEquals(View.VISIBLE, cities.getVisibility());
        assertEquals(Arrays.asList("南京", "苏州", "南通"), items(cities));
        // Position 2 is 南通, which has counties, so the county list opens with the city itself
        // first.
        cities.performItemClick(null, 2, cities.getItemIdAtPosition(2));
        assertEquals(Arrays.asList("南通", "崇川", "通州"), items(counties));
        // Back from the county level hides the counties and keeps the picker open; only a final
        // pick finishes it.
        choose.findViewById(R.id.common_img_back).performClick();
        assertEquals(View.GONE, counties.getVisibility());
        assertFalse(choose.isFinishing());
        cities.performItemClick(null, 2, cities.getItemIdAtPosition(2));
        // Position 2 of the county list is 通州 under 南通.
        counties.performItemClick(null, 2, counties.getItemIdAtPosition(2));
        assertTrue(choose.isFinishing());

        // 通州 is also a district of 北京: the picked one, under 南通, is asked for
        Waits.until("weather shown", () -> events.contains("loaded true"));
        assertEquals(Arrays.asList("refresh", "loaded true"), events);
        // The wid asked for is the one for 通州 under 南通, not the one for 通州 under 北京 seen in
        // ambiguousNamesResolveByTheirPlace.
        assertEquals(1, server.find("weather.php", "wid", "1911", "type", "1").size());
        assertEquals("通州", text(card, R.id.city));
        assertEquals("10", text(card, R.id.temp));
        assertEquals("阴转小雨", text(card, R.id.weather));
        // its PM2.5 is missing, so the city's is fetched and cached
        Waits.until("pm25 filled", () -> text(card, R.id.air_quality).equals("63"));
        // A second request by wid alone supplies the PM2.5, which is then written into the cached
        // weather_json.
        assertEquals(1, server.find("weather.php", "wid", "606").size());
        assertTrue(ConfigWrapper.get("weather_json", "").contains("\"pm25\":\"63\""));
        assertEquals("南通", ConfigWrapper.get("city", ""));
        // The query key joins city and district with no separator: 南通 + 通州.
        assertEquals("南通通州", ConfigWrapper.get("weather_quary_key", ""));
        // The pick is expected to bump the counter under a33 once; it lands later, hence the wait.
        Waits.until("counted", () -> ConfigManager.getInstance().getIntSetting("a33") == 1);
    }

    @Test
    public void searchingPicksAPlaceWithItsParents() {
        ChooseWeather choose = Robolectric.buildActivity(ChooseWeather.class).setup().get();
        ListView results = choose.findViewById(R.id.lv_search_result);
        ((EditText) choose.findViewById(R.id.edit_text)).setText("东乡");
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.VISIBLE, choose.findViewById(R.id.btn_clear).getVisibility());
        // Two places share the name 东乡; the second row is the one under 临夏, rendered as province -
        // city - district.
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("甘肃 - 临夏 - 东乡", text(results.getAdapter().getView(1, null, results), R.id.tv_city_name));

        // Picking a result broadcasts the refresh action with city, district and the joined query
        // key, then closes the picker.
        results.performItemClick(null, 1, 1);
        Intent sent = shadowOf(choose.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.telretix.browser.action_refresh_weather", sent.getAction());
        assertEquals("临夏", sent.getStringExtra("city"));
        assertEquals("东乡", sent.getStringExtra("district"));
        assertEquals("临夏东乡", sent.getStringExtra("weather_quary_key"));
        assertTrue(choose.isFinishing());
        // A search pick bumps a32, as a list pick bumps a33 in choosingACityReloadsTheCard.
        Waits.until("counted", () -> ConfigManager.getInstance().getIntSetting("a32") == 1);
    }

    @Test
    public void aHotPickForgetsAnEarlierPicksCity() {
        ChooseWeather choose = Robolectric.buildActivity(ChooseWeather.class).setup().get();
        ListView hot = choose.findViewById(R.id.lv_hot_city);
        ListView cities = choose.findViewById(R.id.lv_city);
        List<String> hotCities = Arrays.asList(choose.getResources().getStringArray(R.array.hot_city));
        int guangzhou = hotCities.indexOf("广州") + 1;
        hot.performItemClick(null, guangzhou, hot.getItemIdAtPosition(guangzhou));
        // 广州 opens the county list directly, with no city level.
        assertEquals(View.VISIBLE, choose.findViewById(R.id.lv_county).getVisibility());
        // Back returns to the hot list; the picker must then drop 广州 as the pending city.
        choose.onBackPressed();
        int jiangsu = hotCities.indexOf("江苏") + 1;
        hot.performItemClick(null, jiangsu, hot.getItemIdAtPosition(jiangsu));
        // 南京 is position 0 under 江苏 and has no counties, so picking it ends the choice and sends
        // the broadcast.
        cities.performItemClick(null, 0, cities.getItemIdAtPosition(0));

        // 南京 has no counties: it is asked for under 江苏, not under the earlier 广州
        Intent sent = shadowOf(choose.getApplication()).getBroadcastIntents().get(0);
        assertEquals("江苏", sent.getStringExtra("city"));
        assertEquals("南京", sent.getStringExtra("district"));
        assertEquals("江苏南京", sent.getStringExtra("weather_quary_key"));
    }

    private static List<String> items(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The cast expects each adapter to hold plain strings.
            out.add((String) list.getAdapter().getItem(i));
        }
        return out;
    }

    @Test
    public void failedRefreshShowsTheErrorUnlessWeatherIsCached() {
        // A city the server does not know, with no district or query key, so the lookup fails.
        ConfigWrapper.put("city", "火星");
        ConfigWrapper.commit();
        List<Boolean> results = new ArrayList<>();
        WeatherView bare = card();
        bare.setRefreshListener(listener(results));
        bare.loadCachedWeather(null);
        Waits.until("answered", () -> results.size() == 1);
        assertEquals(Arrays.asList(false), results);
        // A failed load with nothing cached shows the error text and offers the select-city tip
        // button.
        assertEquals(bare.getResources().getString(R.string.weather_load_error), text(bare, R.id.empty_tip));
        assertEquals(View.VISIBLE, bare.findViewById(R.id.btn_select_city_tip).getVisibility());

        // A cached reply is stored before the second card is built, so that card shows weather
        // even though its own refresh fails.
        ConfigWrapper.put("weather_json", "{\"results\":[{\"currentCity\":\"南京\",\"pm25\":\"60\",\"weather_data\":"
                + "[{\"date\":\"(实时：9℃)\",\"weather\":\"晴\",\"temperature\":\"12 ~ 3℃\"}]}]}");
        ConfigWrapper.commit();
        WeatherView cached = card();
        cached.setRefreshListener(listener(results));
        cached.loadCachedWeather(null);
        assertEquals("南京", text(cached, R.id.city));
        Waits.until("answered", () -> results.size() == 2);
        // Both cards report false; the cached one keeps its weather visible and hides the loading
        // tip.
        assertEquals(Arrays.asList(false, false), results);
        // The current temperature comes from the 实时 reading in the date field, not from the range.
        assertEquals("9", text(cached, R.id.temp));
        assertEquals(View.VISIBLE, cached.findViewById(R.id.rl_weather).getVisibility());
        assertEquals(View.GONE, cached.findViewById(R.id.rl_loading_tip).getVisibility());
        // each card found no such place, so reported it and asked the weather service
        assertEquals(2, server.find("wexception.php", "location", "火星").size());
        assertEquals(2, server.find("/telematics/v3/weather", "location", "火星").size());
    }

    /**
     * Collects only the ok flags; onRefresh is ignored.
     */
    private static RefreshListener listener(List<Boolean> results) {
        return new RefreshListener() {
            @Override
            public void onLoadingChanged(boolean ok) {
                results.add(ok);
            }

            @Override
            public void onRefresh() {
            }
        };
    }

    @Test
    public void ambiguousNamesResolveByTheirPlace() {
        // located in 北京's 朝阳 (no query key): the 朝阳 under 北京, reported as location-based
        resolve("北京市", "朝阳区", "");
        // The three cases run back to back without clearing the log, so each waits for its own wid
        // and type.
        Waits.until("asked", () -> !server.find("weather.php", "wid", "194", "type", "0").isEmpty());
        // picked 东乡 under 临夏: the key matches nothing, the bare name twice, the table picks 临夏's
        resolve("临夏", "东乡", "临夏东乡");
        Waits.until("asked", () -> !server.find("weather.php", "wid", "376", "type", "1").isEmpty());
        // a key but no district name: 通州 under 北京
        resolve("北京", null, "通州");
        Waits.until("asked", () -> !server.find("weather.php", "wid", "1910", "type", "1").isEmpty());
    }

    /**
     * Starts a lookup with no card; the callback discards the reply, so only the request that
     * reaches the server is checked. The second argument goes into city and the third into
     * district.
     */
    private static void resolve(String name, String city, String key) {
        LocationInfo location = new LocationInfo();
        location.name = name;
        location.city = city;
        location.district = key;
        new WeatherTask(location, json -> { }).start();
    }

    @Test
    public void cityDatabaseLevels() {
        CityManager cities = CityManager.getInstance();
        // A province lists its cities, while 北京 lists only itself.
        assertEquals(Arrays.asList("南京", "苏州", "南通"), cities.getDistrictList("江苏"));
        assertEquals(Arrays.asList("北京"), cities.getDistrictList("北京"));
        // A city's child list starts with the city itself, then its counties.
        assertEquals(Arrays.asList("南通", "崇川", "通州"), cities.getCityChildList("南通"));
        assertTrue(cities.hasCity("通州"));
        assertTrue(cities.hasCity("南京"));
        // 江西's 东乡 comes before 临夏's in the search results.
        List<CityInfo> found = cities.searchCity("东乡");
        assertEquals(2, found.size());
        assertEquals("江西", found.get(0).province);
        assertEquals("临夏", found.get(1).city);
        // One name can map to several ids; 河口 is expected to give two.
        assertEquals(Arrays.asList(656, 657), CityDatabase.getInstance().getCityIds("河口"));
    }

    @Test
    public void parserReadsTheFirstResult() {
        String json = "{\"results\":[{\"currentCity\":\"X\",\"pm25\":\"\",\"weather_data\":[{\"date\":\"周三 (实时：26℃)\","
                + "\"weather\":\"雷阵雨转晴\",\"temperature\":\"30 ~ 20℃\"}]}]}";
        // parse reads the first entry of results and its first weather_data day.
        WeatherInfo info = WeatherParser.parse(json);
        assertEquals("X", info.city);
        assertEquals(26, info.currentTemp);
        assertEquals(30, info.highTemp);
        assertEquals(20, info.lowTemp);
        // An empty pm25 comes out as -100, the value for a missing reading.
        assertEquals(-100, info.pm25);
        assertEquals(R.drawable.leizy, WeatherParser.iconFor(info.weather));
        assertEquals(R.drawable.tedabaoyu, WeatherParser.iconFor("特大暴雨"));
        // A description with no icon of its own is expected to fall back to a default icon rather
        // than fail.
        assertEquals(R.drawable.yin, WeatherParser.iconFor("未知"));

        // a current reading above the range moves the high bound; a single value is the current one
        info = WeatherParser.parse(json.replace("26℃", "33℃"));
        assertEquals(33, info.highTemp);
        // A single 25℃ with no range sets currentTemp to 25 and leaves highTemp at -100.
        info = WeatherParser.parse("{\"results\":[{\"weather_data\":[{\"temperature\":\"25℃\"}]}]}");
        assertEquals(25, info.currentTemp);
        assertEquals(-100, info.highTemp);
        // with no current reading, the estimate keeps within the range, even at 14:00, the hottest hour
        TimeZone zone = TimeZone.getDefault();
        try {
            // Sets a default zone whose offset makes the local hour 14: for a UTC hour of 9 the
            // offset is (14 - 9) × 3600000 = 18000000 ms.
            int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            TimeZone.setDefault(new SimpleTimeZone((14 - utcHour) * 3600000, "14:00"));
            info = WeatherParser.parse(json.replace("周三 (实时：26℃)", "周三"));
            // With no 实时 reading, the estimate at 14:00 reaches the high of 30 without passing it,
            // and the range stays 20 to 30.
            assertEquals(30, info.currentTemp);
            assertEquals(30, info.highTemp);
            assertEquals(20, info.lowTemp);
        } finally {
            // Restores the zone so later tests see the real default.
            TimeZone.setDefault(zone);
        }

        // parsePm25 returns the raw -5, while parse turns a negative value into -100.
        assertEquals(-5, WeatherParser.parsePm25("{\"results\":[{\"pm25\":\"-5\"}]}"));
        assertEquals(-100, WeatherParser.parse("{\"results\":[{\"pm25\":\"-5\"}]}").pm25);
        // A non-JSON reply and an empty results array both count as having no result, and an empty
        // string parses to null.
        assertFalse(WeatherParser.hasResults("notfind"));
        assertFalse(WeatherParser.hasResults("{\"results\":[]}"));
        assertNull(WeatherParser.parse(""));
    }
}
