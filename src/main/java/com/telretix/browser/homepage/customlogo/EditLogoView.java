/*
 * Full-screen editor overlay for the home-page logo grid. It loads logos from LogoManager, appends
 * a trailing "添加" item and shows them in a draggable grid whose items open a LogoEditor menu. A
 * scroll host drives it through onScrollChanged, which builds the views on first use, places the
 * grid at the scroll position and can hide the host ScrollView. onScrollEnd then animates the grid
 * up under the title bar. The complete button, back handling and onDestroy save the adapter's
 * logos when it reports changes, and LogoManager change events reload the list on the main thread.
 */
package com.telretix.browser.homepage.customlogo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.common.ui.CommonTitleBar;
import com.telretix.browser.common.ui.DragGridView;
import com.telretix.browser.config.AppConfig;
import com.telretix.browser.listener.DestroyListener;
import com.telretix.browser.listener.ScrollPositionListener;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.manager.ThreadManager;
import com.telretix.browser.utils.DensityUtils;
import com.telretix.browser.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class EditLogoView extends RelativeLayout implements View.OnClickListener, DestroyListener, ScrollPositionListener {
	/**
	 * Passed to the LogoAdapter in initGrid and refilled in place by loadLogos, so the same list
	 * object stays in use.
	 */
	private List<LogoItem2> logos = new ArrayList<LogoItem2>();
	/**
	 * Grid top margin computed in onScrollChanged; onScrollEnd passes it to animateGridToTop as
	 * the starting offset.
	 */
	private int height;
	private CustomNaviView naviView;
	private TextView completeText;
	private TextView maxSizeText;
	private DragGridView logoGrid;
	private ScrollView scrollView;
	private View confirmLayout;
	private LogoAdapter logoAdapter;
	/**
	 * True when onScrollChanged added titleHeight back to height on SDK below 20; animateGridToTop
	 * then adds titleHeight to its travel.
	 */
	private boolean shifted = false;
	private boolean initialized = false;
	private CommonTitleBar titleBar;
	private PreviewView previewView;
	private NavigateListView navigateList;

	/**
	 * Bottom padding of the grid; maxPadding (98dp) replaces normalPadding (68dp) while the
	 * max-size hint is visible.
	 */
	final private int normalPadding;
	final private int maxPadding;

	private LogoEditor logoMenu;

	public EditLogoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		normalPadding = DensityUtils.dip2px(context, 68f);
		maxPadding = DensityUtils.dip2px(context, 98f);
	}

	public EditLogoView(Context context) {
		this(context, null);
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Runs on the first call to onScrollChanged, onDestroy or onScrollEnd, and logs how long
	 * building the views took.
	 */
	private void init() {
		LogUtil.debug("EditLogoView", "init");
		long start = System.currentTimeMillis();
		initView();
		refreshFullScreen();
		LogUtil.debug("EditLogoView", "init time:" + String.valueOf(System.currentTimeMillis() - start));
	}
	
	private ChangeListener dataListener = new ChangeListener() {
		
		@Override
		public void onChanged(boolean flag) {
			// The reload runs on the main thread because it rebuilds the list that the adapter and
			// grid read.
			ThreadManager.postToMainThread(new Runnable() {
				
				@Override
				public void run() {
					loadLogos();
					logoAdapter.setData(logos);
				}
			});
		}
	};
	
	private LogoListener adapterListener = new LogoListener() {
		
		@Override
		public void onAddLogo() {
			logoGrid.setVisibility(View.GONE);
			naviView.show();
			// Pending grid edits are saved when the grid is swapped for the add-logo view.
			if (logoAdapter.isChanged()) {
				LogoManager.getInstance().saveLogos(logoAdapter.getLogos());
				ConfigManager.getInstance().setLogoChanged(true);
			}
		}
		
		@Override
		public void onLogoRemoved() {
			// Example: when 19 items remain and the last is a real logo, the "添加" item is appended
			// again, and the hint and padding are recomputed.
			if (logos.size() == 19 && !logos.get(logos.size() - 1).title.equals("添加")) {
				LogoItem2 logo = new LogoItem2();
				logo.title = "添加";
				logos.add(logo);
			}
			updateMaxSizeHint();
			logoAdapter.notifyDataSetChanged();
		}
	};

	public void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_edit_logo, this);
		setBackgroundColor(getResources().getColor(R.color.day_mode_bg));
		completeText = (TextView) findViewById(R.id.tv_edit_logo_complete);
		naviView = (CustomNaviView) findViewById(R.id.view_custom_navi);
		logoGrid = (DragGridView) findViewById(R.id.grid_edit_logo);
		naviView.setHideView(logoGrid);
		naviView.setEditLogoView(this);
		navigateList = (NavigateListView) findViewById(R.id.view_navigate_list);
		titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
		titleBar.setBackVisible(false);
		previewView = (PreviewView) findViewById(R.id.preview_view);
		maxSizeText = (TextView) findViewById(R.id.tv_logo_max_size);
		confirmLayout = findViewById(R.id.ll_confirm);
		completeText.setOnClickListener(this);
		confirmLayout.setOnClickListener(this);
		setOnClickListener(this);
		
		//增加数据变化监听
		LogoManager.getInstance().addListener(dataListener);
		
		// initGrid needs logoGrid and maxSizeText found above, since loadLogos calls
		// updateMaxSizeHint; logoAdapter must exist before LogoEditor receives it.
		initGrid();
		logoMenu = new LogoEditor(getContext());
		logoMenu.setAdapter(logoAdapter);
		initialized = true;
	}
	
	private void updateMaxSizeHint() {
		// Example: 20 logos plus the placeholder give 21 items, so the placeholder is dropped and
		// the hint shows with the larger padding; 19 logos plus the placeholder give 20 items and
		// keep it.
		if (logos.size() > 20) {
			if (logos.get(logos.size() - 1).title.equals("添加")) {
				logos.remove(logos.size() - 1);
			}
			maxSizeText.setVisibility(View.VISIBLE);
			logoGrid.setPadding(0, 0, 0, maxPadding);
		} else {
			maxSizeText.setVisibility(View.GONE);
			logoGrid.setPadding(0, 0, 0, normalPadding);
		}
	}
	
	private void loadLogos() {
		logos.clear();
		logos.addAll(LogoManager.getInstance().getLogos());
		// The count is taken before the placeholder is added, so any logo count other than 7 marks
		// the logos as customized.
		if(logos.size() != 7) {
			ConfigManager.getInstance().markLogoCustomized();
		}
		LogoItem2 logo = new LogoItem2();
		logo.title = "添加";
		logos.add(logo);
		updateMaxSizeHint();
	}

	public void refreshFullScreen() {
		updateTitleBars(ConfigManager.getInstance().isFullScreen());
	}

	private void initGrid() {
		loadLogos();
		logoAdapter = new LogoAdapter(getContext(), logos, adapterListener, logoGrid);
		logoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		logoGrid.setAdapter(logoAdapter);
		logoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores clicks on positions past the end of the list, for example after it
				// shrank.
				if (logos == null || logos.size() <= position)
					return;
				LogoItem2 logo = logos.get(position);
				logoMenu.show(logo);
			}
		});
	}
	
	@Override
	public void onScrollChanged(int viewHeight, int scrollTop, ScrollView scrollView, boolean hideScroll, boolean addLogo) {
		if (!initialized) {
			init();
		}

		// The title height is 48dp plus AppConfig.systemStatusBarHeight. The grid starts that far above
		// viewHeight, then onScrollEnd moves it to 18dp.
		int titleHeight = DensityUtils.dip2px(getContext(), 48f) + AppConfig.systemStatusBarHeight;
		int marginTop = DensityUtils.dip2px(getContext(), 18);

		// height becomes the grid's top margin, measured from below the title bar.
		height = viewHeight - titleHeight;
		LogUtil.debug("EditLogoView", "mHeight:" + height);
		LogUtil.debug("EditLogoView", "titleHeight:" + titleHeight);
		LogUtil.debug("EditLogoView", "scrollTop:" + scrollTop);
		LogUtil.debug("EditLogoView", "marginTop:" + DensityUtils.dip2px(getContext(), 18));
		LogUtil.debug("EditLogoView", "delta:" + String.valueOf(marginTop + viewHeight));
		// Example: viewHeight -300 with titleHeight 200 gives height -500, which is below -200, so
		// on SDK below 20 it becomes -300 and shifted is set.
		if (Build.VERSION.SDK_INT < 20 && height < -(titleHeight)) {
			height += titleHeight;
			shifted = true;
		} else {
			shifted = false;
		}
		LogUtil.debug("EditLogoView", "height=" + String.valueOf(viewHeight));
		LogUtil.debug("EditLogoView", "mHeight=" + String.valueOf(height));

		setVisibility(View.VISIBLE);
		LayoutParams layoutParams = (LayoutParams) logoGrid.getLayoutParams();
		// The grid starts at the host's scroll position; onScrollEnd then animates it to its final
		// margin.
		layoutParams.setMargins(0, height, 0, 0);
		// Kept so close() can restore it.
		this.scrollView = scrollView;
		logoGrid.setLayoutParams(layoutParams);
		if (hideScroll) {
			this.scrollView.setVisibility(View.INVISIBLE);
		}
		// Opens straight into add-logo mode, hiding the grid the same way onAddLogo does.
		if (addLogo) {
			logoGrid.setVisibility(View.GONE);
			naviView.show();
			naviView.setAddingLogo(true);
		}
	}

	private void close() {
		setVisibility(View.GONE);
		// Null until onScrollChanged() has shown the overlay: then there is nothing to restore.
		if (scrollView != null) {
			scrollView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		// Building the views first guarantees logoAdapter exists before its changes are checked.
		if (!initialized) {
			init();
		}
		// adapter changed
		if (logoAdapter.isChanged()) {
			LogoManager.getInstance().saveLogos(logoAdapter.getLogos());
			ConfigManager.getInstance().setLogoChanged(true);
		}
		close();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_img_back:
			onBackPressed();
			break;
		case R.id.tv_edit_logo_complete:
			// adapter changed
			if (logoAdapter.isChanged()) {
				LogoManager.getInstance().saveLogos(logoAdapter.getLogos());
				ConfigManager.getInstance().setLogoChanged(true);
			}
			close();
			break;
		default:
			break;
		}
	}

	private void animateGridToTop(float offset) {
		final int marginTop = DensityUtils.dip2px(getContext(), 18);
		final int titleHeight = DensityUtils.dip2px(getContext(), 48f) + AppConfig.systemStatusBarHeight;
		// Travel is marginTop minus the starting margin; for example, a margin of 900 with
		// marginTop 54 moves the grid up 846px, and when shifted is set, titleHeight is added.
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, shifted ? titleHeight + (marginTop - offset) : marginTop - offset);
		translateAnimation.setDuration(300);
		translateAnimation.setStartOffset(0);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the animation and setting the margin to marginTop makes the real layout
				// match the last animated frame.
				logoGrid.clearAnimation();
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) logoGrid.getLayoutParams();
				layoutParams.setMargins(0, marginTop, 0, 0);
				logoGrid.setLayoutParams(layoutParams);
			}
		});
		logoGrid.startAnimation(translateAnimation);
		// Uses the ScrollView stored by onScrollChanged, so that call must come before
		// onScrollEnd.
		scrollView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onScrollEnd() {
		if (!initialized) {
			init();
		}
		animateGridToTop(height);
	}
	
	/**
	 * The flag is the full-screen setting from refreshFullScreen, handed to each child's title-bar
	 * handling.
	 */
	public void updateTitleBars(boolean editMode) {
		titleBar.setFullScreen(editMode);
		previewView.setTitleBarVisible(editMode);
		navigateList.setTitleBarVisible(editMode);
		naviView.setTitleBarLoading(editMode);
	}
	
	/**
	 * Back steps out one layer at a time: preview first, then the navigate list, then the add-logo
	 * view (returning to the grid), and only when none is showing does it save and close.
	 */
	public void onBackPressed() {
		if(previewView != null && previewView.isShown()) {
			previewView.clearPreview();
		} else if(navigateList != null && navigateList.isShown()) {
			navigateList.setVisibility(View.GONE);
		} else if(naviView != null && naviView.isShown()) {
			naviView.onShow();
			if(logoGrid != null) {
				logoGrid.setVisibility(View.VISIBLE);
			}
		} else {
			if (logoAdapter != null && logoAdapter.isChanged()) {
				LogoManager.getInstance().saveLogos(logoAdapter.getLogos());
				ConfigManager.getInstance().setLogoChanged(true);
			}
			close();
		}
	}
}
