/*
 * Builds a full-screen screen for adding sites, with three tabs in a CommonTabViewPager:
 * recommended sites, categories and a custom-entry page. The constructor builds the pages, but
 * loading waits for the first show(), which calls loadPages once. Each list's result listener
 * toggles an import-bookmark row: it is hidden on success, and on failure it is shown with a retry
 * click that first checks the network. onShow is reached from the back button and from
 * CustomUrlAddView after a successful add. It closes this view, brings hideView back, and runs
 * editLogoListener when addingLogo is set.
 */
package com.telretix.browser.homepage.customlogo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.telretix.browser.R;
import com.telretix.browser.common.ui.CommonTabViewPager;
import com.telretix.browser.common.ui.CommonTitleBar;
import com.telretix.browser.listener.DestroyListener;
import com.telretix.browser.listener.ShowListener;
import com.telretix.browser.utils.HttpUtils;
import com.telretix.browser.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class CustomNaviView extends RelativeLayout implements ViewPager.OnPageChangeListener,
		View.OnClickListener, ShowListener{

	private CommonTitleBar titleBar;
	private CommonTabViewPager tabViewPager;
	private ClassifyView classifyView;
	private RecommendView recommendView;
	
	/**
	 * Set by loadPages so that only the first show() does the one-time loading.
	 */
	private boolean initialized;
	private CustomUrlAddView urlAddView;
	
	private View recommendPage;
	/**
	 * classifyImportBookmarkRow and classifyImportBookmark are both looked up with
	 * R.id.import_bookmark_rl in classifyPage, so both refer to the same view.
	 */
	private View classifyPage, classifyImportBookmarkRow;
	private View recommendImportBookmark,classifyImportBookmark;
	
	// 自定义重要访问站点：1.从编辑界面进入该界面 2.从LOGO界面进入进入该界面
	private boolean addingLogo = false;
	private ScrollView recommendScroll, classifyScroll;
	private DestroyListener editLogoListener;
	/**
	 * The view made visible again when this screen closes in onShow.
	 */
	private View hideView;
	
	public CustomNaviView(Context context) {
		this(context, null);
	}

	public CustomNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}
	
	public void setHideView(View hideView){
		this.hideView = hideView;
	}
	
	/**
	 * When this is set to true, setEditLogoView must also have been called, because onShow calls
	 * editLogoListener.onDestroy without a null check.
	 */
	public void setAddingLogo(boolean isAddLogo){
		addingLogo = isAddLogo;
	}
	
	public void setEditLogoView(DestroyListener listener){
		editLogoListener = listener;
	}

	public void init() {
		initViews();
	}

	private void initViews() {
		inflate(getContext(), R.layout.view_vp_custom_navigation, this);
		titleBar = (CommonTitleBar) this.findViewById(R.id.custom_navi_title_bar);
		// The back button's click comes to onClick below, which routes it to onShow.
		titleBar.setOnBackListener(this);
		// 页面标题
		titleBar.setTitle(R.string.url_add);
		initRecommendPage();
		initClassifyPage();
		// It gets its close listener only later, through attach in loadPages.
		urlAddView = new CustomUrlAddView(getContext());
		initTabs();
		
		tabViewPager.setOnPageChangedListener(this);
	}

	private void initRecommendPage() {
		// Inflated with no parent; initTabs later hands the page to the pager.
		recommendPage = inflate(getContext(), R.layout.view_recommend, null);
		recommendView = (RecommendView) recommendPage.findViewById(R.id.recommend_list);
		recommendImportBookmark = recommendPage.findViewById(R.id.import_bookmark_rl);
		recommendScroll = (ScrollView) recommendPage.findViewById(R.id.scrollview_recomm);
		recommendView.setComplete(new RecommendListener(){

			@Override
			public void onLoadSuccess() {
				// On success both the import row and its scroll container are hidden.
				recommendImportBookmark.setVisibility(View.GONE);
				recommendScroll.setVisibility(View.GONE);
				
			}

			@Override
			public void onLoadFailed() {
				//断网则显示导入本地保存过的书签
				recommendImportBookmark.setVisibility(View.VISIBLE);
				// A new click listener replaces the old one on each failure, so repeated failures
				// leave one retry action.
				recommendImportBookmark.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(HttpUtils.isNetworkAvailable(getContext())){
							// The recommend page retries with refresh; the classify page below
							// retries with loadData, which shows the cache first.
							recommendView.refresh();
						}else {
							ToastUtil.getInstance().show(R.string.no_network_refresh_toast);
						}
						
					}
				});
				
				recommendScroll.setVisibility(View.VISIBLE);
				
			}});
		
		
	}

	private void initClassifyPage() {
		classifyPage = inflate(getContext(), R.layout.view_classify, null);
		classifyView = (ClassifyView) classifyPage.findViewById(R.id.classify_list);
		classifyImportBookmark = classifyPage.findViewById(R.id.import_bookmark_rl);
		classifyScroll = (ScrollView) classifyPage.findViewById(R.id.scrollview_classify);
		classifyImportBookmarkRow = classifyPage.findViewById(R.id.import_bookmark_rl);
		classifyView.setComplete(new RecommendListener(){

			@Override
			public void onLoadSuccess() {				
				//隐藏导入书签
				classifyImportBookmark.setVisibility(View.GONE);
				classifyScroll.setVisibility(View.GONE);
				
			}

			@Override
			public void onLoadFailed() {
				//显示导入书签
				classifyImportBookmark.setVisibility(View.VISIBLE);
				classifyImportBookmarkRow.setOnClickListener(
						new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								if(HttpUtils.isNetworkAvailable(getContext())){
									classifyView.loadData();
								}else {
									ToastUtil.getInstance().show(R.string.no_network_refresh_toast);
								}
								
							}
						});
				
				classifyScroll.setVisibility(View.VISIBLE);
			}});
		
	}

	private void initTabs() {
		tabViewPager = (CommonTabViewPager) this.findViewById(R.id.vp_custom_navi);
		tabViewPager.setStyle(1);
		List<String> tabTitles = new ArrayList<String>();
		tabTitles.add(getContext().getString(R.string.url_recommendation));
		tabTitles.add(getContext().getString(R.string.url_classify));
		tabTitles.add(getContext().getString(R.string.url_custom));
		tabViewPager.setTitles(tabTitles);

		// Page order must match the title order above: 0 recommend, 1 classify, 2 custom.
		List<View> pageViews = new ArrayList<View>();
		pageViews.add(recommendPage);
		pageViews.add(classifyPage);
		pageViews.add(urlAddView);
		tabViewPager.setPageViews(pageViews);
		
	}

	private void loadPages() {
		recommendView.refresh();
		// Runs before show() calls classifyView.loadData, so the first classify results reach an
		// adapter.
		classifyView.setupAdapter();
		urlAddView.attach(this);

		initialized = true;
	}

	@Override
	public void onShow() {
		this.setVisibility(View.GONE);
		urlAddView.hideKeyboard();
		
		if(hideView != null){
			hideView.setVisibility(View.VISIBLE);
		}
		
		if(addingLogo){
			editLogoListener.onDestroy();
			// Cleared after the callback, so the edit listener runs once each time the flag is
			// set.
			addingLogo = false;
		}
		
	}
	
	/**
	 * The first call runs loadPages, including a recommendView.refresh. Every call, the first
	 * included, reloads categories and classify data, so a classify request is sent each time the
	 * screen opens.
	 */
	public void show() {
		if (!initialized) {
			loadPages();
		}
		
		this.setVisibility(View.VISIBLE);		
		
		recommendView.loadCategory(null);
		classifyView.loadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_img_back:
			onShow();
			break;
		default:
			break;
		}
	}
	
	public void setTitleBarLoading(boolean loading){
		titleBar.setLoading(loading);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Any tab change hides a soft keyboard left open by the focused view.
		urlAddView.hideKeyboard();
		
	}
	
}
