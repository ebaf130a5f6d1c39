package com.telretix.browser.welcome;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telretix.browser.JuziApp;
import com.telretix.browser.request.ByteArrayRequest;
import com.telretix.browser.request.RequestManager;
import com.telretix.browser.utils.FileUtils;
import com.telretix.browser.utils.LogUtil;
import com.telretix.browser.utils.SecurityUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeJsonParser {
	
	/**
	 * 获取即将被展示的节点
	 */
	public static WelcomeNode getActiveWelcome() {
		// 解析出错时返回出错前已创建的节点
		WelcomeNode failedNode = null;
		// The list file sits directly in the app's files directory.
		String welcomePath = JuziApp.getAppContext().getFilesDir().toString()
				+ File.separator + "welcome";
		File file = new File(welcomePath);
		if (file.exists()) {
			LogUtil.debug("WelcomeJsonParser", "file exist()");
			byte[] data = FileUtils.readBytes(file);
			String strData = new String(data);
			LogUtil.debug("WelcomeJsonParser", "strData:" + strData);
			try {
				JSONArray jsonArray = new JSONArray(strData);
				LogUtil.debug("WelcomeJsonParser", "new JSONArray(strData)");
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						
						long from = item.getLong("from");
						long to = item.getLong("to");
						long timeNow = System.currentTimeMillis();
						// Both bounds are inclusive epoch milliseconds. For example, from=1000 and
						// to=2000 match a time of 1500 or 2000, but not 2001.
						if (timeNow >= from && timeNow <= to) {
							WelcomeNode node = new WelcomeNode();
							// Held so that an exception while filling this node returns it partly
							// filled.
							failedNode = node;
							node.from = from;
							node.to = to;
							node.type = item.getInt("type");
							node.file = item.getString("file");
							node.md5 = item.getString("md5");
							node.url = item.getString("url");
							node.bg = item.getString("bg");
							// Only type 1 entries can be returned. Their file must exist and match
							// md5, and the first such entry in list order wins.
							if (node.type == 1) {
								String filePath = getWelcomeFilePath(node.file);
								File picFile = new File(filePath);
								LogUtil.debug("welcome img dir", picFile + "");
								if (picFile.exists()) {
									String md5 = SecurityUtil.getFileMd5(filePath);
									if (md5.equals(node.md5)) {
										return node;
									} else {
										// A file whose checksum does not match is deleted, so the
										// next downloadAllWelcomes fetches it again.
										FileUtils.deleteFile(picFile);
									}
								}
							}
							// Reset once the node is fully read but not chosen, so a later
							// exception does not return this node.
							failedNode = null;
						}
						
					}
				}
			} catch (JSONException e) {
				
				LogUtil.error(e);
			} catch (Exception e) {
				LogUtil.error(e);
			}
		}
		
		return failedNode;
	}
		
	/**
	 * 下载所有启动页
	 * 
	 */
	public static void downloadAllWelcomes() {
		String welcomePath = JuziApp.getAppContext().getFilesDir().toString()
				+ File.separator + "welcome";
		File file = new File(welcomePath);
		// Every entry is fetched, whatever its time window. Any parse error silently stops the
		// loop at that entry.
		if (file.exists()) {
			LogUtil.debug("WelcomeJsonParser", "file exist");
			byte[] data = FileUtils.readBytes(file);
			String strData = new String(data);
			try {
				JSONArray jsonArray = new JSONArray(strData);
				if (jsonArray != null && jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						WelcomeNode node = new WelcomeNode();
						node.from = item.getLong("from");
						node.to = item.getLong("to");
						node.type = item.getInt("type");
						node.file = item.getString("file");
						node.md5 = item.getString("md5");
						node.url = item.getString("url");
						
						downloadFile(node);
					}
				}
			} catch (JSONException e) {
				
			} catch (Exception e) {
				
			}
		}
	}
	
	private static void downloadFile(final WelcomeNode node) {
		// Entries with an empty file name are skipped.
		if (node == null || TextUtils.isEmpty(node.file)) {
			return;
		}
		final String path = getWelcomeFilePath(node.file);
		LogUtil.debug("WelcomeJsonParser", "downloadFile: realPath" + path);
		final String fileMd5 = SecurityUtil.getFileMd5(path);
		final File file = new File(path);
		// A present file with a matching md5 needs no download. If node.md5 is null, the file is
		// always fetched again.
		if (file.exists() && node.md5 != null && node.md5.equals(fileMd5)) {
			return;
		}
		LogUtil.debug("WelcomeJsonParser", "downloadFile: node.url=" + node.url);
    	String realURL = node.url;
    	//先删除已有文件
    	if (file.exists()) {
			// Removed before the request, so a stale file can never be shown while the download is
			// pending.
			FileUtils.deleteFile(file);
		}
    	ByteArrayRequest request = new ByteArrayRequest(Method.GET, realURL,
    			null, new Response.Listener<byte[]>() {
					@Override
					public void onResponse(byte[] response) {
						final int dataLen = response.length;
						// An empty response writes nothing.
						if (dataLen > 0) {
							FileUtils.writeBytes(file, response);
							final String tempMd5 = SecurityUtil.getFileMd5(path);
							// Written bytes that fail the md5 check are deleted, so only verified
							// files remain on disk.
							if (tempMd5 == null || !tempMd5.equals(node.md5)) {
								FileUtils.deleteFile(file);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error, any file at the path is removed.
						if (file.exists()) {
							FileUtils.deleteFile(file);
						}
					}
				});
		RequestManager.addRequest(request, "byte request");
	}
	
	public static String getWelcomeFilePath(String file) {
		// The folder is ensured on every call, so callers can write to the returned path at once.
		FileUtils.makeDir("welcome_file");
		String realPath = JuziApp.getAppContext().getFilesDir().toString()
				+ File.separator + "welcome_file" + File.separator + file;
		return realPath;
	}
}
