/*
 * Runnable that builds a version-check URL with common, device and random cv parameters, fetches
 * the reply and reports the outcome to a Handler. Code 0 means the local version could not be
 * read, the reply was empty, or parsing threw; 2 means no update or a reply rejected by a check; 1
 * and 3 send an UpdateInfo for an optional or a forced update. Auto checks may also post collected
 * data in the request body.
 */
package com.telretix.browser.update;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.telretix.browser.JuziApp;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.listener.ConditionListener;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.utils.AppDataCollector;
import com.telretix.browser.utils.DeviceUtils;
import com.telretix.browser.utils.HttpUtils;
import com.telretix.browser.utils.LogUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker implements Runnable {
	private static String logTag = "CheckVersionTask";

	private String localVersion;
	private Handler handler;
	/**
	 * True picks CHECK_URL and enables the data post and the per-version gates; false picks
	 * UPDATE_URL.
	 */
	private boolean autoCheck;
	/**
	 * Must be non-null for an auto check to offer an update; it is copied into UpdateInfo.isHome.
	 */
	private ConditionListener homeFlag;

	private static final String CHECK_URL = AppConfig.apiServerUrl + "update.php" + "?" + "mp=android&type=updateCheck";

	private static final String UPDATE_URL = AppConfig.apiServerUrl + "update2.php" + "?" + "mp=android";

	private static String KEY_FORCE_UPDATE = "force_update";
	private static String KEY_DATA = "data";
	private static String KEY_VERSION = "ver";
	private static String KEY_NEED_UPDATE = "need_update";
	private static String KEY_DESC = "des";
	private static String KEY_URL = "url";
	private static String KEY_MD5 = "md5";
	private static String KEY_CV = "cv";

	public UpdateChecker(Handler handler, boolean autoCheck, ConditionListener isHome) {
		this.handler = handler;
		this.autoCheck = autoCheck;
		this.homeFlag = isHome;
	}

	public void run() {
		try {
			localVersion = DeviceUtils.getVersionName();
		} catch (Exception e) {
			LogUtil.error(e);
			// With no local version there is nothing to compare, so the check ends with code 0.
			handler.sendEmptyMessage(0);
			return;
		}

		String finalUrl = autoCheck ? CHECK_URL : UPDATE_URL;
		finalUrl = Statistics.appendCommonParams(finalUrl);
		finalUrl = Statistics.appendDeviceParams(finalUrl);

		// A number from 0 to 49999 that the reply must echo under cv; a mismatch is rejected below
		// with code 2.
		String randomNum = String.valueOf(new Random().nextInt(50000));
		finalUrl = Statistics.appendParam(finalUrl, KEY_CV, randomNum);

		LogUtil.debug(logTag, "check_version_url:" + finalUrl);
		BufferedReader reader = null;
		String result = "";
		try {
			URL url = new URL(finalUrl);

			URLConnection conn = url.openConnection();
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setConnectTimeout(10000);

			// Output must be enabled before connect() for the later getOutputStream call;
			// shouldReport is checked again after connecting, and both checks must agree.
			if (autoCheck && AppDataCollector.shouldReport()) {
				conn.setDoOutput(true);
				conn.setDoInput(true);
			}

			conn.connect();

			if (autoCheck && AppDataCollector.shouldReport()) {
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				// The body is form-style kw=value, written with writeBytes, which keeps only the
				// low byte of each char.
				String data = "kw=" + AppDataCollector.getEncryptedData();
				LogUtil.info("", data);
				out.writeBytes(data);
				out.flush();
				out.close();
			}

			reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

			// 循环读取
			String line = "";
			// Line breaks are dropped while joining; the JSON parsing below does not need them.
			while ((line = reader.readLine()) != null) {
				result += line;
			}
			LogUtil.info("", "返回的 result === " + result);
		} catch (MalformedURLException e) {
			LogUtil.error(e);
		} catch (IOException e) {
			LogUtil.error(e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ioe) {
					LogUtil.error(ioe);
				}
			}
		}
		LogUtil.debug(logTag, result);
		if (TextUtils.isEmpty(result)) {
			handler.sendEmptyMessage(0);
		} else {
			LogUtil.debug(logTag, "not empty");
			UpdateInfo updateInfo = new UpdateInfo();
			try {
				// Takes the text from the first '{' to the last '}', so anything around the JSON
				// is ignored; with no braces, substring throws and the catch sends 0.
				String jsonObjectStr = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
				JSONObject object = new JSONObject(jsonObjectStr);
				// getBoolean throws when need_update is missing, which ends in code 0; false sends
				// 2.
				if (object.getBoolean(KEY_NEED_UPDATE)) {
					LogUtil.debug(logTag, "needupdate=true");

					String originCv = object.getString(KEY_CV);
					if (!randomNum.equals(originCv)) {
						handler.sendEmptyMessage(2);
						LogUtil.debug(logTag, "cv is error..");
						return;
					}

					if (!object.has(KEY_DATA)) {
						handler.sendEmptyMessage(2);
						LogUtil.debug(logTag, "data is null..");
						return;
					}

					// 判断是否是强制更新
					boolean forceUpdate = false;
					// force_update is optional; if present it must be all digits, and only 1
					// forces. "0" or "2" give a normal update, while "" or "yes" reject the reply
					// with code 2.
					if (object.has(KEY_FORCE_UPDATE)) {
						String forceUpdateStr = object.getString(KEY_FORCE_UPDATE);
						if (!TextUtils.isEmpty(forceUpdateStr) && TextUtils.isDigitsOnly(forceUpdateStr)) {
							int force = Integer.parseInt(forceUpdateStr);
							if (force == 1) {
								forceUpdate = true;
							}
						} else {
							handler.sendEmptyMessage(2);
							LogUtil.debug(logTag, "forceUpdateStr is null.or is not 1, 0.");
							return;
						}
					}

					JSONObject data = object.getJSONObject(KEY_DATA);
					if (data.has(KEY_VERSION) && data.has(KEY_MD5) && data.has(KEY_URL)) {
						String version = data.getString(KEY_VERSION);
						if (version == null || localVersion == null) {
							handler.sendEmptyMessage(2);
							LogUtil.debug(logTag, "version is null..");
							return;
						} else if (version != null && localVersion != null && compareVersions(version, localVersion) <= 0) {
							handler.sendEmptyMessage(2);
							LogUtil.debug(logTag, "local version higher..");
							return;
						}

						String downloadUrl = data.getString(KEY_URL);
						if (TextUtils.isEmpty(downloadUrl)) {
							handler.sendEmptyMessage(2);
							LogUtil.debug(logTag, "url is null..");
							return;
						}

						LogUtil.debug(logTag, "need check autocheck");
						// Forced updates skip these gates; for an auto check, a stored value of 2
						// or more for this version, a null homeFlag, or no network stops with code
						// 2.
						if (autoCheck && !forceUpdate) {
							int updateCheck = ConfigManager.getInstance().getVersionUpdateCheck(version);
							if (updateCheck >= 2) {
								handler.sendEmptyMessage(2);
								return;
							}

							if (homeFlag == null) {
								LogUtil.debug(logTag, "mIsHome = null");
							}

							if (homeFlag == null || !HttpUtils.isNetworkAvailable(JuziApp.getAppContext())) {
								handler.sendEmptyMessage(2);
								return;
							}
						}

						String md5 = data.getString(KEY_MD5);
						// des is read with getString, so a reply without it throws and ends in
						// code 0 even though the key check above passed.
						String desc = data.getString(KEY_DESC);

						updateInfo.version = version;
						updateInfo.description = desc;
						updateInfo.url = downloadUrl;
						updateInfo.md5 = md5;
						updateInfo.isAutoCheck = autoCheck;
						updateInfo.isHome = homeFlag;

						LogUtil.debug(logTag, "need update");
						Message message = handler.obtainMessage();
						// 3 marks a forced update and 1 an optional one; both carry the filled
						// UpdateInfo.
						if (forceUpdate) {
							message.what = 3;
						} else {
							message.what = 1;
						}
						message.obj = updateInfo;
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessage(2);
						LogUtil.debug(logTag, "some key is null..");
						return;
					}
				} else {
					handler.sendEmptyMessage(2);
				}
			} catch (JSONException e) {
				LogUtil.error(e);
				handler.sendEmptyMessage(0);
			} catch (Exception e) {
				LogUtil.error(e);
				handler.sendEmptyMessage(0);
			}
		}
	}

	/** Compares dotted versions part by part, a part of digits as a number: 1.10 is newer than 1.9. */
	private static int compareVersions(String version, String other) {
		String[] parts = version.split("\\.");
		String[] otherParts = other.split("\\.");
		for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
			// A missing part counts as "0", so 1.2 equals 1.2.0.
			String part = i < parts.length ? parts[i] : "0";
			String otherPart = i < otherParts.length ? otherParts[i] : "0";
			// If either part has a non-digit, the parts are compared as strings, so 9a ranks above
			// 10a; a digit run too long for a long throws, which run turns into code 0.
			int result = part.matches("\\d+") && otherPart.matches("\\d+")
					? Long.compare(Long.parseLong(part), Long.parseLong(otherPart)) : part.compareTo(otherPart);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

}
