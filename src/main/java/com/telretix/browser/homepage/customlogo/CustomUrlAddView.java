/*
 * Provides the custom tab of the add-site screen, with three rows: enter a site by hand, pick one
 * from history, or pick one from favorites. Manual entry opens a ConfirmDialog whose Add button is
 * enabled only while both the trimmed title and URL are non-empty. saveUrl checks the input with
 * InputValidator in a fixed order, and the first failing check shows a toast. On success it adds
 * the logo through LogoManager, clears the fields and calls the listener's onShow to close the
 * parent screen. attach must be called before the rows respond to taps.
 */
package com.telretix.browser.homepage.customlogo;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.common.ui.ConfirmDialog;
import com.telretix.browser.listener.ShowListener;
import com.telretix.browser.statistics.Statistics;
import com.telretix.browser.utils.InputValidator;
import com.telretix.browser.utils.ToastUtil;

public class CustomUrlAddView extends LinearLayout implements View.OnClickListener{
	
	/**
	 * Set by attach; while it is null, a successful save does not close the parent screen.
	 */
	private ShowListener listener;
	
	/**
	 * Reassigned each time the dialog is built, so textWatcher and saveUrl work on the fields of
	 * the dialog opened last.
	 */
	private EditText titleEdit;
	private EditText urlEdit; 
	private TextView addButton;
	private TextView cancelButton;
	
	private TextView editButton;
	private TextView fromHistoryButton;
	private TextView fromFavoriteButton;
	
	/**
	 * One watcher serves both fields and rechecks both on every edit; e.g. title "  " with URL
	 * "a.com" trims to an empty title, so Add stays disabled.
	 */
	private TextWatcher textWatcher = new TextWatcher(){

		@Override
		public void afterTextChanged(Editable s) {
			String title = titleEdit.getText().toString();
			String url = urlEdit.getText().toString();
			if (!TextUtils.isEmpty(title)) {
				title = title.trim();
			}
			if (!TextUtils.isEmpty(url)) {
				url = url.trim();
			}
			if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
				addButton.setEnabled(true);
			} else {
				addButton.setEnabled(false);
			}
			
		}

		@Override
		public void onTextChanged(CharSequence text, int start, int before,
				int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence text, int start, int count,
				int after) {
			
		}
		
	};

	public CustomUrlAddView(Context context) {
		this(context, null);
	}
	
	public CustomUrlAddView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	}
	
	private void initView(){
		inflate(getContext(), R.layout.view_custom_url_add, this);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(getResources().getColor(R.color.day_setting_session_line_bg));
		
		editButton = (TextView)findViewById(R.id.tv_edit);
		
		fromHistoryButton = (TextView)findViewById(R.id.tv_from_history);
		
		fromFavoriteButton = (TextView)findViewById(R.id.tv_from_favorite);
	}
	
	/**
	 * Binds the row click listeners and keeps the listener that closes the add screen after a
	 * successful add; called once, from loadPages.
	 */
	public void attach(ShowListener listener) {
		this.listener = listener;
		bindClickListeners();
	}
	
	private void bindClickListeners() {
		// The listeners go on the line_* rows, not on the tv_* text views stored in initView.
		findViewById(R.id.line_custom_edit).setOnClickListener(this);
		
		findViewById(R.id.line_custom_from_history).setOnClickListener(this);
		
		findViewById(R.id.line_custom_from_favorite).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.line_custom_edit:
			showEditDialog();
			break;
		case R.id.line_custom_from_history:
			openHistory();
			break;
		case R.id.line_custom_from_favorite:
			openFavorites();
			break;
		default:
			break;
		}
		
	}
	
	private void showEditDialog() {
		// A new dialog is built on every tap, with fresh fields.
		final ConfirmDialog dialog = new ConfirmDialog(getContext());
		dialog.setBottomLayout(R.layout.view_bottom_bar);
		dialog.setTitleLayout(R.layout.view_title);
		dialog.setContentLayout(R.layout.view_edit_logo_center);
		
		titleEdit = (EditText) dialog.findViewById(R.id.et_title);
		urlEdit = (EditText) dialog.findViewById(R.id.et_url);
		// The URI variation gives a keyboard suited to typing addresses.
		urlEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
		
		titleEdit.addTextChangedListener(textWatcher);
		urlEdit.addTextChangedListener(textWatcher);
		
		addButton = (TextView) dialog.findViewById(R.id.tv_add);
		// Starts disabled because the watcher runs only after a text change.
		addButton.setEnabled(false);
		cancelButton = (TextView) dialog.findViewById(R.id.tv_cancel);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				saveUrl();
				// The dialog closes whether or not saveUrl accepted the input; after a failed
				// check only the toast remains.
				dialog.dismiss();
			}
		});

		dialog.show();
		
	}
	
	private void openHistory(){
		Activity parentActivity = (Activity) (this.getContext());
		View linkListView = parentActivity.findViewById(R.id.view_navigate_list);
		if (linkListView != null && linkListView instanceof NavigateListView) {
			// History is list type 1; openFavorites uses type 2 on the same view.
			linkListView.setVisibility(View.VISIBLE);
			((NavigateListView) linkListView).setListType(1);
		}
	}
	
	private void openFavorites(){
		Activity parentActivity = (Activity) (this.getContext());
		View linkListView = parentActivity.findViewById(R.id.view_navigate_list);
		if (linkListView != null && linkListView instanceof NavigateListView) {
			linkListView.setVisibility(View.VISIBLE);
			((NavigateListView) linkListView).setListType(2);
		}
	}
	
	private void saveUrl() {

		// The title goes through formatTitle after trimming, while the URL is only trimmed.
		String title = InputValidator.formatTitle(titleEdit.getText().toString().trim());
		String url = urlEdit.getText().toString().trim();
		boolean firstCharSpecial = InputValidator.isFirstCharSpecial(title);
		boolean twoSpecialChinese = InputValidator.hasTwoSpecialChinese(title);

		// Rejects the title only when formatTitle yields an empty string and neither
		// special-character check matched; otherwise the URL checks run.
		if (TextUtils.equals("", title) && !firstCharSpecial && !twoSpecialChinese) {
			ToastUtil.getInstance()
					.show(R.string.menu_add_favorite_failed_all_spec_char);
		} else if(InputValidator.hasIllegalChar(url)) {
			ToastUtil.getInstance()
					.show(R.string.menu_add_favorite_failed_illegalChar);
		} else if (!InputValidator.isUrlFormat(url)) {
			ToastUtil.getInstance()
					.show(R.string.menu_add_favorite_failed_illegalChar);
		} else if (InputValidator.hasIllegalPrefix(url)) {
			ToastUtil.getInstance()
					.show(R.string.menu_add_favorite_failed_illegalChar);
		} else if (InputValidator.hasIllegalSuffix(url)) {
			ToastUtil.getInstance()
					.show(R.string.menu_add_favorite_failed_illegalChar);
		} else if (!InputValidator.isLegalUrl(url)) {
			ToastUtil.getInstance()
					.show(R.string.menu_add_favorite_failed_illegalChar);
		
		} else {
			hideKeyboard();
			
			int logoMode = LogoManager.getInstance().getLogoMode();
			// The add goes through only when getLogoMode is below 20; e.g. 19 adds the link, while
			// 20 only shows the limit tip.
			if (logoMode < 20) {
				LogoManager.getInstance().updateLogo(-1,title,url);
				Statistics.sendLogoLink(url, title);
				ToastUtil.getInstance().show(R.string.edit_logo_add_ok);
			} else {
				ToastUtil.getInstance().show(R.string.edit_logo_max_tip);
			}

			// The fields are cleared and the listener runs even when the limit tip was shown
			// instead of adding.
			titleEdit.setText("");
			urlEdit.setText("");

			if (listener != null) {
				// In CustomNaviView this listener's onShow closes the add screen.
				listener.onShow();
			}
		}

	}
	
	public void hideKeyboard () {
		// Posted to run after the current event. It needs an Activity context and hides the
		// keyboard of whichever view has focus at that time, or does nothing if no view has focus.
		post(new Runnable(){

			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
				if (imm != null) {
					if(((Activity)getContext()).getCurrentFocus() != null)
						imm.hideSoftInputFromWindow(((Activity)getContext()).getCurrentFocus().getWindowToken(), 0);
				}
			}});
		
		
	}
	
	
}
