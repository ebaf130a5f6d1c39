/*
 * Looks up city records in the SQLite file at CityManager.DB_PATH through one shared instance.
 * init must run before any query, because it creates the DatabaseHelper that the queries use; only
 * getCityIds checks for a missing helper. Each query builds its SQL text with quotes doubled by
 * escapeSql, walks the cursor into a list or a CityInfo, and closes the cursor before returning.
 * All lookups read the table main and match on its name, parent1 or parent2 column.
 */
package com.telretix.browser.homepage.weather;

import android.database.Cursor;

import com.telretix.browser.JuziApp;
import com.telretix.browser.utils.DatabaseHelper;
import com.telretix.browser.utils.FileUtils;
import com.telretix.browser.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CityDatabase {

	/**
	 * Null until init runs; every query except getCityIds dereferences it without a check.
	 */
	private DatabaseHelper database;

	private static CityDatabase instance;

	private CityDatabase() {
	}

	/**
	 * Returns an existing instance without locking; otherwise it re-checks inside a class lock, so
	 * two threads that race here share one instance.
	 */
	public static CityDatabase getInstance() {
		if(instance != null) {
			return instance;
		}
		synchronized (CityDatabase.class) {
			if(instance == null) {
				instance = new CityDatabase();
			}
		}
		return instance;
	}

	public void init() {
		database = new DatabaseHelper(CityManager.DB_PATH);
	}

	// 转义单引号，避免拼接出错误的SQL
	private static String escapeSql(String value) {
		// Example: O'Hara becomes O''Hara, which closes no SQL literal early. Null stays null, and
		// string concatenation then writes the text null into the query.
		return value == null ? null : value.replace("'", "''");
	}

	public List<String> getCitiesByProvince(String name) {
		List<String> resultList = new ArrayList<String>();
		// A % on both sides makes this a substring match: the argument he matches any parent1 that
		// contains he.
		String sql = "SELECT * FROM main WHERE parent1 LIKE '%" + escapeSql(name)
				+ "%'";
		LogUtil.debug("City", sql);
		Cursor cursor = database.rawQuery(sql, null);
		// A null or empty cursor leaves the list empty; the method never returns null.
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String cityName = cursor.getString(cursor
						.getColumnIndex("name"));
				resultList.add(cityName);
				LogUtil.debug("City", cursor.getString(cursor.getColumnIndex("name")));
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			FileUtils.closeCursor(cursor);
		}
		return resultList;
	}

	public List<String> getDistrictsByCity(String city) {
		List<String> resultList = new ArrayList<String>();
		// Rows are selected by parent2 containing the city text. Below, only rows whose name
		// equals their own parent1 are kept.
		String sql = "SELECT * FROM main WHERE parent2 LIKE '%" + escapeSql(city)
				+ "%'";
		LogUtil.debug("City", sql);
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				String parent1 = cursor.getString(cursor
						.getColumnIndex("parent1"));
				if (name.equals(parent1)) {
					resultList.add(name);
					LogUtil.debug("City", name);
				}

				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			FileUtils.closeCursor(cursor);
		}
		return resultList;
	}

	public List<CityInfo> searchCities(String cityName) {
		List<CityInfo> resultList = new ArrayList<CityInfo>();
		String sql = "SELECT * FROM main WHERE name LIKE '%" + escapeSql(cityName)
				+ "%'";
		LogUtil.debug("City", sql);
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CityInfo cityInfo = new CityInfo();
				// The mapping is name to name, parent1 to city and parent2 to province, the same
				// as in getCityById.
				cityInfo.name = cursor.getString(cursor
						.getColumnIndex("name"));
				cityInfo.city = cursor.getString(cursor
						.getColumnIndex("parent1"));
				cityInfo.province = cursor.getString(cursor
						.getColumnIndex("parent2"));
				resultList.add(cityInfo);
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			FileUtils.closeCursor(cursor);
		}
		return resultList;
	}

	public boolean hasCity(String cityName) {
		// This is an exact match, not LIKE; the result is true as soon as one row matches.
		String sql = "SELECT * FROM main WHERE name = '" + escapeSql(cityName) + "'";
		LogUtil.debug("City", sql);
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null && cursor.getCount() > 0) {
			FileUtils.closeCursor(cursor);
			return true;
		}
		if (cursor != null) {
			FileUtils.closeCursor(cursor);
		}
		return false;
	}

	public List<Integer> getCityIds(String cityName) {
		List<Integer> resultList = new ArrayList<Integer>();
		Cursor cursor = null;
		String sql = "SELECT id FROM main WHERE name = '" + escapeSql(cityName) + "'";
		// If init has not run, no query is made: an analytics event is recorded and the empty list
		// is returned.
		if (database != null) {
			cursor = database.rawQuery(sql, null);
		} else {
			com.umeng.analytics.MobclickAgent.onEvent(JuziApp.getInstance(), "e4");
		}
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// The SQL selects only id, so column 0 is that id.
				resultList.add(cursor.getInt(0));
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			FileUtils.closeCursor(cursor);
		}
		return resultList;
	}

	public CityInfo getCityById(int cityId) {
		CityInfo cityInfo = null;
		// cityId is an int, so it goes into the SQL unquoted.
		String sql = "SELECT * FROM main WHERE id=" + cityId;
		LogUtil.debug("City", sql);
		Cursor cursor = database.rawQuery(sql, null);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			// If several rows share the id, each one overwrites cityInfo and the last row wins;
			// with no rows the result is null.
			while (!cursor.isAfterLast()) {
				cityInfo = new CityInfo();
				cityInfo.id = cityId;
				cityInfo.name = cursor.getString(cursor
						.getColumnIndex("name"));
				cityInfo.city = cursor.getString(cursor
						.getColumnIndex("parent1"));
				cityInfo.province = cursor.getString(cursor
						.getColumnIndex("parent2"));
				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			FileUtils.closeCursor(cursor);
		}
		return cityInfo;
	}
}
