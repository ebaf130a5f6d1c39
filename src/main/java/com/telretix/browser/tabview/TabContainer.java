/*
 * Wraps one browser tab: a WebContent page view plus a shared home view taken from TabViewManager.
 * The showingHome flag decides which of the two the manager shows and which one answers title, URL
 * and snapshot queries. The constructor pulls shared listeners from the registry and builds the
 * WebContent at once, so the other methods can use webContent until release() or replaceModel()
 * destroys it. Most methods forward to WebContent; observer notifications fire only when this
 * tab's index equals the manager's current index.
 */
package com.telretix.browser.tabview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.ValueCallback;

import com.telretix.browser.R;
import com.telretix.browser.common.model.TabModel;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.listener.BitmapListener;
import com.telretix.browser.listener.ClickListener;
import com.telretix.browser.listener.DownloadCompleteListener;
import com.telretix.browser.listener.LayoutChangeListener;
import com.telretix.browser.listener.MarkerListener;
import com.telretix.browser.listener.OnProgressListener;
import com.telretix.browser.listener.ScrollListener;
import com.telretix.browser.listener.ViewLoadListener;
import com.telretix.browser.listener.WebViewEventListener;
import com.telretix.browser.listener.ZoomController;
import com.telretix.browser.manager.BrowserManagerRegistry;
import com.telretix.browser.manager.TabViewManager;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.utils.LogUtil;

import java.util.Map;

public class TabContainer {

	/**
	 * Supplies the shared home view, switches home and web visibility and holds the tab observer;
	 * release() clears it, so methods that reach it without a null check must not run after
	 * release.
	 */
	private TabViewManager tabViewManager;
	private Activity activity;

	private HomeView homeView;
	private WebContent webContent;
	/**
	 * True while the home view stands for this tab; getTitle, getUrl, canGoBack and the capture
	 * methods all branch on it.
	 */
	private boolean showingHome;

	private MarkerListener tabCallback;
	private DownloadCompleteListener downloadListener;
	private WebViewEventListener pageListener;

	private View.OnLongClickListener longClickListener;
	private ScrollListener scrollListener;

	private WebContent.EventCallback eventListener;

	private TabModel tabModel;
	/**
	 * Compared with tabViewManager.getCurrentTabIndex() before any observer call, and passed to
	 * refreshTab after a model swap.
	 */
	private int tabIndex;
	private ZoomController swipeListener;
	private WebContent.DataStore dataStore;
	private ClickListener touchListener;

	/**
	 * Last captured image, set synchronously by captureScreen or later by snapshotCallback;
	 * getSnapshot returns it as is once set, so only a new capture replaces it.
	 */
	private Bitmap snapshot;

	private OnProgressListener progressListener;

	private LayoutChangeListener layoutListener;

	/**
	 * Receives the result of webContent.captureScreenAsync; if the bitmap arrives after
	 * getSnapshot has returned, that call gives null and a later call gets the image.
	 */
	private BitmapListener snapshotCallback = new BitmapListener() {
		@Override
		public void onBitmap(Bitmap bitmap) {
			snapshot = bitmap;
		}
	};

	/**
	 * Download, page, long-click and scroll listeners come from the registry, and the rest come in
	 * as arguments; every field must be set before initTab, because createWebContent hands them
	 * all to WebContent.init. The ViewLoadListener argument is not kept.
	 */
	public TabContainer(MarkerListener tabCallback, TabViewManager tabViewManager, BrowserManagerRegistry brm, Activity context,
			TabModel model, boolean showingHome, int tabIndex, ViewLoadListener gc, ZoomController swipeListener,
			WebContent.DataStore dataStore, WebContent.EventCallback eventListener, ClickListener touchListener, OnProgressListener progressListener,
			LayoutChangeListener layoutListener) {
		this.tabCallback = tabCallback;
		this.tabViewManager = tabViewManager;
		this.downloadListener = brm.getDownloadListener();
		this.pageListener = brm.getPageListener();
		this.activity = context;
		this.tabIndex = tabIndex;
		this.tabModel = model;
		this.longClickListener = brm.getLongClickListener();
		this.scrollListener = brm.getScrollListener();
		this.dataStore = dataStore;
		this.eventListener = eventListener;
		this.swipeListener = swipeListener;
		this.touchListener = touchListener;
		this.progressListener = progressListener;
		this.layoutListener = layoutListener;
		initTab(showingHome);
	}

	public int getTabIndex() {
		return tabIndex;
	}

	/**
	 * Destroys the page view and recycles the cached snapshot unless it is already recycled; after
	 * this, getSnapshot would hand back that recycled bitmap.
	 */
	public void release() {
		webContent.destroy();
		if (snapshot != null && !snapshot.isRecycled()) {
			snapshot.recycle();
		}
		activity = null;
		downloadListener = null;
		pageListener = null;
		tabViewManager = null;
		homeView = null;
	}

	/**
	 * Builds a new WebContent owned by this container and wires it with every stored listener and
	 * the given model; runs both at creation and in replaceModel.
	 */
	private void createWebContent(TabModel model) {
		webContent = new WebContent(this);
		webContent.init(tabCallback, pageListener, downloadListener, activity, model, longClickListener, scrollListener, swipeListener, dataStore, eventListener,
				touchListener, progressListener, layoutListener);
	}

	/**
	 * Takes the shared home view and creates the page view, then makes exactly one of them
	 * visible: true gives home VISIBLE and web GONE, false the reverse.
	 */
	private void initTab(boolean showingHome) {
		homeView = tabViewManager.getHomeView();
		createWebContent(tabModel);

		if (showingHome) {
			tabViewManager.setHomeVisibility(View.VISIBLE);
			tabViewManager.setWebVisibility(View.GONE);
		} else {
			tabViewManager.setHomeVisibility(View.GONE);
			tabViewManager.setWebVisibility(View.VISIBLE);
		}
		this.showingHome = showingHome;
	}

	public void loadUrl(String url, int type) {
		webContent.loadUrl(url, type);
	}

	public void loadUrl(String url, int type, Map<String, String> extraHeaders) {
		webContent.loadUrl(url, type, extraHeaders);
	}

	public String getTitle() {
		// On the home view this is a fixed string resource; getRawTitle returns the page title
		// whichever view is shown.
		return showingHome ? activity.getString(R.string.home_page) : webContent.getTitle();
	}

	public String getUrl() {
		// Gives an empty string, not null, while home is shown; getCurrentUrl returns the page URL
		// in either mode.
		return showingHome ? "" : webContent.getUrl();
	}

	public void setFullscreen(boolean fullscreen) {
		webContent.setFullscreen(fullscreen);
	}

	// 设置是否处于无图模式
	public void setNoImageMode(boolean isNoImage) {
		webContent.setNoImageMode(isNoImage);
	}

	/**
	 * True shows whichever view showingHome selects, and false hides both; the flag itself is left
	 * unchanged.
	 */
	public void switchView(boolean isShown) {
		if (isShown) {
			if (showingHome) {
				tabViewManager.setHomeVisibility(View.VISIBLE);
				tabViewManager.setWebVisibility(View.GONE);
			} else {
				tabViewManager.setWebVisibility(View.VISIBLE);
				tabViewManager.setHomeVisibility(View.GONE);
			}
		} else {
			tabViewManager.setHomeVisibility(View.GONE);
			tabViewManager.setWebVisibility(View.GONE);
		}
	}

	public void onPause() {
		LogUtil.debug("TabView", "onPause()");
		webContent.onPause();
	}

	public void onResume() {
		LogUtil.debug("TabView", "onResume()");
		webContent.onResume();
	}

	public void stopContent() {
		if (showingHome) {
			showWebContent();
			if ("file:///android_asset/html/home.html".equals(webContent.getUrl())) {
				webContent.stopContent();
			}
		} else {
			webContent.stopContent();
		}
	}

	/**
	 * Makes the same switch as stopContent. In home mode, resumeContent runs only for the bundled
	 * home page, but onResume runs whatever the URL is.
	 */
	public void resumeContent() {
		if (showingHome) {
			showWebContent();
			if ("file:///android_asset/html/home.html".equals(webContent.getUrl())) {
				webContent.resumeContent();
			}
			webContent.onResume();
		} else {
			webContent.resumeContent();
		}
	}

	public boolean isLoading() {
		return webContent != null ? webContent.isLoading() : false;
	}

	/**
	 * In home mode, any page URL other than the bundled home page gives true without checking
	 * history; on the bundled page, and outside home mode, the page history decides. A null URL in
	 * home mode, or no page view, gives false.
	 */
	public boolean canGoBack() {
		boolean canGoBack = false;
		if (webContent != null) {
			if (showingHome) {
				String url = webContent.getUrl();
				if (url != null) {
					if (!url.equals("file:///android_asset/html/home.html")) {
						canGoBack = true;
					} else {
						canGoBack = webContent.canGoBack();
					}
				}
			} else {
				canGoBack = webContent.canGoBack();
			}
		}
		return canGoBack;
	}

	public void goBack() {
		webContent.goBack();
	}

	public void goForward() {
		webContent.goForward();
	}

	public boolean canGoForward() {
		return webContent.canGoForward();
	}

	public void stopLoading() {
		webContent.stopLoading();
	}

	public TabModel getTabConfig() {
		return tabModel;
	}

	/**
	 * Only sets the flag and pauses the page; unlike showWebContent it changes no visibility, so
	 * callers must update the views themselves, for example with switchView(true).
	 */
	public void showHomeContent() {
		LogUtil.debug("TabView", "showContent");
		showingHome = true;
		webContent.onPause();
	}

	public void showWebContent() {
		LogUtil.debug("TabView", "showContent");
		showingHome = false;
		tabViewManager.setWebVisibility(View.VISIBLE);
		tabViewManager.setHomeVisibility(View.GONE);
	}

	public boolean isHomeShown() {
		return showingHome;
	}

	/**
	 * Loads with type 0 and then switches to the web view, so the page shows even if home was
	 * showing.
	 */
	public void loadUrlAndShow(String url, Map<String, String> extraHeaders) {
		webContent.loadUrl(url, 0, extraHeaders);
		showWebContent();
	}

	public void reload() {
		webContent.reload();
	}

	/**
	 * Destroys the old page view before building one from the new model, then asks the manager to
	 * redraw this tab's slot by index; the cached snapshot is kept.
	 */
	public void replaceModel(TabModel model) {
		webContent.destroy();
		this.tabModel = model;
		createWebContent(tabModel);
		tabViewManager.refreshTab(tabIndex);
	}

	public void setFontSize(int size) {
		// The model is updated first so that getFontSize reads the new size back.
		tabModel.setFontSize(size);
		webContent.applyFontSize(size);
	}

	public int getFontSize() {
		return tabModel.getFontSize();
	}

	public WebContent getTabContent() {
		return webContent;
	}

	public void setScrollY(int y) {
		webContent.setScrollY(y);
	}

	public void saveSnapshotIfLarge() {
		// Fires only for the current tab whose rendered height (content height times scale) is
		// more than 1.2 screens: with screenHeight 1000, height 800 at scale 2 gives 1600 and
		// fires, while 1000 at scale 1.2 gives exactly 1200 and does not.
		if (tabViewManager != null && tabViewManager.getTabObserver() != null && tabViewManager.getCurrentTabIndex() == tabIndex
				&& webContent.getWebView().getContentHeight() * webContent.getWebView().getScale() > AppConfig.screenHeight * 1.2) {
			tabViewManager.getTabObserver().onLargeContent();
		}
	}

	public void notifyShowing() {
		// notifyHidden below uses the same guard: a manager, an observer, and this tab being the
		// current one.
		if (tabViewManager != null && tabViewManager.getTabObserver() != null && tabViewManager.getCurrentTabIndex() == tabIndex) {
			tabViewManager.getTabObserver().onTabShown();
		}
	}

	public void notifyHidden() {
		if (tabViewManager != null && tabViewManager.getTabObserver() != null && tabViewManager.getCurrentTabIndex() == tabIndex) {
			tabViewManager.getTabObserver().onTabHidden();
		}
	}

	public int getScrollY() {
		return webContent.getScrollY();
	}

	public void setWebZoom(int percent) {
		webContent.setZoom(percent);
	}

	/**
	 * Captures the visible view synchronously and overwrites the cache, so each call gives a fresh
	 * image, unlike getSnapshot.
	 */
	private Bitmap captureScreen() {
		if (showingHome) {
			snapshot = homeView.captureScreen();
		} else {
			snapshot = webContent.captureScreen();
		}
		return snapshot;
	}

	/**
	 * Captures only when nothing is cached. Home is captured synchronously, but the page goes
	 * through requestSnapshot's asynchronous path, so for a page the first call may return null.
	 */
	public Bitmap getSnapshot() {
		if (showingHome) {
			if (snapshot == null) {
				snapshot = homeView.captureScreen();
			}
			return snapshot;
		} else {
			if (snapshot == null) {
				requestSnapshot();
			}
			return snapshot;
		}
	}

	public void captureScreenInNightMode() {
		LogUtil.debug("TabView", "forceCaptureScreenInNightMode");
		// Waits 500 ms before capturing; the result only refreshes the cache and is read later
		// through getSnapshot.
		ThreadManager.postDelayed(new Runnable() {
			@Override
			public void run() {
				captureScreen();
			}
		}, 500);
	}

	// 截取webview屏幕全图
	public Bitmap getScreenshot() {
		return captureScreen();
	}

	private void requestSnapshot() {
		if (showingHome) {
			// Home uses homeView.getSnapshot here rather than captureScreen; getSnapshot only
			// calls this method when home is not shown.
			snapshot = homeView.getSnapshot();
		} else {
			webContent.captureScreenAsync(snapshotCallback);
		}
	}

	public String getCurrentUrl() {
		return webContent != null ? webContent.getUrl() : null;
	}

	public String getOriginUrl() {
		return webContent != null ? webContent.getOriginalUrl() : null;
	}

	public String getRawTitle() {
		return webContent != null ? webContent.getTitle() : null;
	}

	public void executeJs(final String jsString) {
		if (webContent != null) {
			webContent.executeJs(jsString);
		}
	}

	public void evaluateJavascript(final String script, final ValueCallback<String> resultCallback) {
		if (webContent != null) {
			webContent.evaluateJavascript(script, false, resultCallback);
		}
	}

	public void setNightMode(boolean enabled) {
		if (webContent != null) {
			webContent.setNightMode(enabled);
		}
	}

	public void fillForm(String first, String second, String third, String fourth, String fifth) {
		if (webContent != null) {
			webContent.fillForm(first, second, third, fourth, fifth);
		}
	}

	public int getLoadingProgress() {
		// Gives 0 when there is no page view.
		return webContent != null ? webContent.getLoadingProgress() : 0;
	}

	public void clearCache() {
		if (webContent != null) {
			webContent.clearCache();
		}
	}

	public boolean isSecure() {
		return webContent != null ? webContent.isSecure() : false;
	}

	/** Reader mode on (1) or off (2): the page's scroll bars are hidden while it is on. */
	public void applyReadMode(int mode) {
		// Only mode 1 hides the scroll bars; any other value, not just 2, shows them.
		webContent.getWebView().setHorizontalScrollBarEnabled(mode != 1);
		webContent.getWebView().setVerticalScrollBarEnabled(mode != 1);
	}

	public void addJsInterface(String value, String name) {
		if (webContent != null) {
			webContent.addJsInterface(value, name);
		}
	}
}
