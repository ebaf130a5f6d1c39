package com.telretix.browser.homepage.customlogo;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.telretix.browser.JuziApp;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.utils.FileUtils;
import com.telretix.browser.utils.InputValidator;
import com.telretix.browser.utils.SecurityUtil;
import com.telretix.browser.utils.UrlUtils;

import java.io.File;

public final class LogoFiles {
	public static String getLogoPath(String md5) {
		StringBuilder sb = new StringBuilder();
		sb.append(JuziApp.getAppContext().getFilesDir().toString()).append(File.separator).append("logo_dir").append(File.separator).append(md5);
		return sb.toString();
	}
	
	public static String getLogoDirPath() {
		StringBuilder sb = new StringBuilder();
		sb.append(JuziApp.getAppContext().getFilesDir().toString()).append(File.separator).append("logo_dir").append(File.separator);
		return sb.toString();
	}

	/**
	 * The file name is the url key plus titleKey, or the MD5 of the full url plus titleKey when
	 * the key is empty; dirpath is relative to the app files directory.
	 */
	public static void saveLogo(final String dirpath, final String url, final String titleKey, final Bitmap bm) 
	{
		final String urlKey = UrlUtils.getUrlKey(url);
		final String dirPath = String.format("%s/%s", JuziApp.getInstance().getFilesDir().toString(), dirpath);
		ThreadManager.execute(new Runnable() {

			@Override
			public void run() {
				if (TextUtils.isEmpty(urlKey)) 
					FileUtils.saveBitmap(bm, dirPath, SecurityUtil.getMD5(url) + titleKey);
				else 
					FileUtils.saveBitmap(bm, dirPath, urlKey + titleKey);
			}
			
		});
	}
	
	/**
	 * Rebuilds the name as url key plus sanitized title, so it removes what saveLogo wrote only
	 * when titleKey there equalled InputValidator.sanitize(item.title) and the url key was not
	 * empty.
	 */
	public static void deleteLogo(final String dirpath, final LogoItem2 item) {
		final String fileName = UrlUtils.getUrlKey(item.url) + InputValidator.sanitize(item.title);
		final String dirPath = String.format("%s/%s", JuziApp.getInstance().getFilesDir().toString(), dirpath);
		ThreadManager.execute(new Runnable() {

			@Override
			public void run() {
				if (!TextUtils.isEmpty(fileName)) {
					FileUtils.deleteFile(new File(dirPath, fileName));
				}
			}
			
		});
	}
	
}
