/*
 * Keeps the home-page logo list in a LogoStorage mirrored to the "logo_config" file, behind one
 * lazily created instance. Edits run on ThreadManager workers, rewrite that file, and then call
 * the registered ChangeListeners on the same worker thread. Logo bitmaps are looked up in the
 * "logo_dir" and "logo_draw" folders under several candidate file names. Ids of logos the user
 * added are kept separately as a comma-separated string under "user_add_logo_list" in
 * ConfigWrapper.
 */
package com.telretix.browser.homepage.customlogo;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.telretix.browser.JuziApp;
import com.telretix.browser.R;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.utils.BitmapUtil;
import com.telretix.browser.utils.ConfigWrapper;
import com.telretix.browser.utils.FileUtils;
import com.telretix.browser.utils.InputValidator;
import com.telretix.browser.utils.LogUtil;
import com.telretix.browser.utils.SecurityUtil;
import com.telretix.browser.utils.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogoManager {
	private static LogoManager instance;
	// Added on the UI thread while update tasks notify from a worker thread.
	private List<ChangeListener> listeners = new CopyOnWriteArrayList<ChangeListener>();
	
	/**
	 * In-memory item list; getLogoMode reports its size, and every save writes it to configFile.
	 */
	private LogoStorage configStore;
	private File configFile;
	
	/**
	 * Both paths end with a separator so callers append a file name directly, e.g.
	 * <files>/logo_dir/ plus a name.
	 */
	private static String logoDirPath;
	private static String drawDirPath;
	
	private LogoManager() {
		// Set before initConfig: loading a file that still needs the id remap saves through
		// getInstance() (LogoStorage.parseChildren), which must reach this instance.
		instance = this;
		initConfig();
	}
	
	// Synchronized as a whole: the constructor publishes the instance before initConfig ends, so
	// another thread must wait for it rather than take it half made.
	public static synchronized LogoManager getInstance() {
		if (instance == null) {
			synchronized (LogoManager.class) {
				if (instance == null) {
					instance = new LogoManager();
				}
			}
		}
		return instance;
	}
	
	public void addListener(ChangeListener l) {
		listeners.add(l);
	}
	
	public static String getLogoDir() {
		if (logoDirPath == null) {
			logoDirPath = JuziApp.getInstance().getFilesDir().toString() + File.separator + "logo_dir" + File.separator;
		}
		return logoDirPath;
	}
	
	public static String getDrawDir() {
		if (drawDirPath == null) {
			drawDirPath = JuziApp.getInstance().getFilesDir().toString() + File.separator + "logo_draw" + File.separator;
		}
		return drawDirPath;
	}
	
	private void initConfig() {
		configStore = new LogoStorage();
		String configpath = String.format("%s/%s", JuziApp.getInstance().getFilesDir(), "logo_config");
		configFile = new File(configpath);
		// A missing file is first written from the empty store, so later saveRaw calls and the
		// next start find a file to load.
		if (!configFile.exists()) {
			LogUtil.debug("LogoManager", "mFile isn't exist");
			configStore.save(configFile);
		} 
		else 
		{
			LogUtil.debug("LogoManager", "mFile is exist");
			configStore.loadFile(configFile);
		}
		
	}
	
	/**
	 * Runs on the caller's thread, which for updateLogo and saveLogos is a worker, so listeners
	 * must switch threads themselves before touching views; the copy-on-write list lets
	 * addListener run during iteration.
	 */
	public void notifyListeners(final boolean isComeFromLogoView) {
				for (ChangeListener l : listeners) {
					l.onChanged(isComeFromLogoView);
				}
		
	}
	
	public void updateLogo(final long id, final String title, final String rawUrl) {
		ThreadManager.execute(new Runnable() {

			@Override
			public void run() {
				if (configStore == null || configFile == null || TextUtils.isEmpty(rawUrl))
					return;
				
				String url = rawUrl;
				if (!rawUrl.startsWith("http")) {
					url = "http://" + rawUrl;
				}
	
				ConfigManager.getInstance().setDisableScreenShot(true);
				
				// With no title the url doubles as the title.
				if (title == null || title.length() <= 0)
				{
					if (!TextUtils.isEmpty(rawUrl))
						configStore.addItem(id, url, url);
				}
				else
					configStore.addItem(id, title, url);
				
				configStore.saveRaw(configFile);
				// getLogoMode is the item count, so the user type is reset whenever the list no
				// longer holds exactly 7 items.
				if (getLogoMode() != 7)
				{
					ConfigManager.getInstance().setUserTypeDefault();
				}
				
				// Only positive ids are recorded as user-added.
				if (id > 0)
					addUserAddLogoId(id);
				
				notifyListeners(true);
			}
			
		});
	}
	
	public void saveConfig() {
		configStore.saveRaw(configFile);
	}
	
	/**
	 * The list is replaced and written on a worker, so getLogos called right after may still
	 * return the old items; saveLogosSilently does the same without notifying listeners.
	 */
	public void saveLogos(final List<LogoItem2> logos) {
		ThreadManager.execute(new Runnable() {
			
			@Override
			public void run() {
				//保存数据到文件中
				if (logos != null && logos.size() != 7) {
					ConfigManager.getInstance().setUserTypeDefault();
				}
				
				configStore.setItems(logos);
				configStore.saveRaw(configFile);
				notifyListeners(false);
			}
		});
	}
	
	public void saveLogosSilently(final List<LogoItem2> logos) {
		ThreadManager.execute(new Runnable() {
			
			@Override
			public void run() {
				//保存数据到文件中
				if (logos != null && logos.size() != 7)
				{
					ConfigManager.getInstance().setUserTypeDefault();
				}
				
				configStore.setItems(logos);
				configStore.saveRaw(configFile);
			}
		});
	}
	
	public List<LogoItem2> getLogos() {
		return configStore.getItems();
	}
	
	public boolean containsLogo(String url) {
		return configStore.containsUrl(url);
	}
	
	/**
	 * 通过url加载缓存中的logo
	 * @param url 原始的url字符串
	 */
	public Bitmap loadLogo(String url) {
		// Tries the MD5 of the full url, then the url key as the file name, and finally the
		// bundled default drawable.
		Bitmap bm = null;
		
		String logoMd5Sum = SecurityUtil.getMD5(url);
		File file = new File(getLogoDir() + logoMd5Sum);
		if (file.exists()) {
			bm = FileUtils.decodeBitmap(file.getAbsolutePath());
		} else {
			String u = UrlUtils.getUrlKey(url);
			if (u != null)
				bm = FileUtils.decodeBitmap(getLogoDir() + u);
		}
		
		if (bm == null) {
			//缓存中没有的话就加载默认的图片
			bm = BitmapUtil.decodeResource(JuziApp.getInstance(), R.drawable.logo_default);
		}
		return bm;
	}
	
	/**
	 * 通过url加载缓存中的logo
	 */
	public Bitmap loadLogoFromCache(String url) {
		// Tries the MD5 of the lowercased url key, then the MD5 of the full url, then the url key
		// itself; returns null when getUrlKey gives null or nothing decodes.
		Bitmap bm = null;
		
		String u = UrlUtils.getUrlKey(url);
		if (u != null) {
			String logo = SecurityUtil.getMD5(u.toLowerCase());
			bm = FileUtils.decodeBitmap(getLogoDir() + logo);
			
			if (bm == null) {
				String logoMd5Sum = SecurityUtil.getMD5(url);
				File file = new File(getLogoDir() + logoMd5Sum);
				if (file.exists()) {
					bm = FileUtils.decodeBitmap(file.getAbsolutePath());
				} else {
					if (u != null)
						bm = FileUtils.decodeBitmap(getLogoDir() + u);
				}
			}
		}
		return bm;
	}
	
	/**
	 * Looks in logo_draw for the url key, then the MD5 of the url, then the url key plus the
	 * sanitized title, the name saveLogo writes for a non-empty key when that title was its
	 * titleKey.
	 */
	public Bitmap loadDrawLogo(LogoItem2 item) {
		Bitmap bm = null;
		
		String u = UrlUtils.getUrlKey(item.url);
		if (u != null) {
			bm = FileUtils.decodeBitmap(getDrawDir() + u);
			
			if (bm == null) {
				String logoMd5Sum = SecurityUtil.getMD5(item.url);
				File file = new File(getDrawDir() + logoMd5Sum);
				if (file.exists()) {
					bm = FileUtils.decodeBitmap(file.getAbsolutePath());
				} else {
					if (u != null)
						bm = FileUtils.decodeBitmap(getDrawDir() + u + InputValidator.sanitize(item.title));
				}
			}
		}
		return bm;
	}
	
	public Bitmap loadDrawLogo(String url, String titleKey) {
		Bitmap bm = null;
		
		// Same name as saveLogo's fallback: MD5 of the url plus titleKey.
		String u = SecurityUtil.getMD5(url) + titleKey;
		if (u != null) 
		{
			String path = getDrawDir() + u;
			bm = FileUtils.decodeBitmap(path);
			
			if (bm == null) 
			{
				File logoFile = new File(path);
				if (logoFile.exists()) 
				{
					bm = FileUtils.decodeBitmap(logoFile.getAbsolutePath());
				} 
				else 
				{
					if (u != null)
						bm = FileUtils.decodeBitmap(getDrawDir() + u);
				}
			}
		}
		return bm;
	}
	
	/**
	 * Returns 0 until configStore exists, otherwise the number of stored items.
	 */
	public int getLogoMode() {
		if (configStore == null)
			return 0;
		return configStore.size();
	}
	
	public List<Long> getLogoIds() {
		return configStore.getIds();
	}
	
	public List<Long> getUserAddLogoIds() {
		// Unparseable parts are skipped, e.g. "3,15,x" gives [3, 15]; a missing or empty setting
		// gives null, not an empty list.
		String idlist = ConfigWrapper.getString("user_add_logo_list", null);
		if (!TextUtils.isEmpty(idlist)) {
			String[] ids = idlist.split(",");
			List<Long> idArray = new ArrayList<Long>();
			for (int i = 0; i<ids.length; ++i)
			{
				try {
					long id = Long.parseLong(ids[i]);
					idArray.add(id);
				} catch (Exception e) {
					
				}
			}
			return idArray;
		}
		return null;
	}
	
	public boolean isUserAddedLogo(long id) {
		List<Long> idList = getUserAddLogoIds();
		if (idList == null || idList.size() == 0) {
			return false;
		}
		for (int i = 0; i<idList.size(); ++i) {
			if (id == idList.get(i)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Appends without checking for duplicates, so adding an id already stored keeps it twice; e.g.
	 * stored "3,15" plus 8 becomes "3,15,8", and the final deleteCharAt drops the trailing comma.
	 */
	public void addUserAddLogoId(long id) {
		List<Long> idList = getUserAddLogoIds();
		if (idList == null)
			idList = new ArrayList<Long>();
		if (id != 0)
			idList.add(id);
		if (idList.size() > 0)
		{
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i<idList.size(); ++i) 
			{
				buf.append(idList.get(i) + ",");
			}
			buf.deleteCharAt(buf.length() - 1);
			ConfigWrapper.putString("user_add_logo_list", buf.toString());
			ConfigWrapper.commit();
		}
	}
	
	/**
	 * A null or empty argument rewrites the stored list unchanged; otherwise the given ids are
	 * appended after the existing ones, duplicates included.
	 */
	public void addUserAddLogoIds(List<Long> idlist) {
		List<Long> idList = getUserAddLogoIds();
		if (idList == null)
			idList = new ArrayList<Long>();
		if (idlist != null && idlist.size() > 0)
			idList.addAll(idlist);
		if (idList.size() > 0)
		{
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i<idList.size(); ++i) 
			{
				buf.append(idList.get(i) + ",");
			}
			buf.deleteCharAt(buf.length() - 1);
			LogUtil.info("idList", buf.toString());
			ConfigWrapper.putString("user_add_logo_list", buf.toString());
			ConfigWrapper.commit();
		}
	}
}
