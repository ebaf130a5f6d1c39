/*
 * Shows a dialog for renaming an existing logo entry: the URL is shown but locked, and only the
 * title can be edited. show() builds the dialog, fills both fields from the item and keeps the
 * views in fields that the shared text watcher and saveChanges read, so both act on the most
 * recently shown dialog. Confirm runs saveChanges, which validates the cleaned title and the URL
 * and either shows a toast for the first failing check or writes both values into the item and
 * saves the adapter's list. The dialog closes either way, and nothing is persisted unless
 * setAdapter was called first.
 */
package com.telretix.browser.homepage.customlogo;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telretix.browser.R;
import com.telretix.browser.common.ui.ConfirmDialog;
import com.telretix.browser.manager.ConfigManager;
import com.telretix.browser.utils.InputValidator;
import com.telretix.browser.utils.ToastUtil;

public class LogoEditor {

	private Context context;
	private EditText titleEdit, urlEdit;
	private TextView confirmButton, cancelButton;
	private LogoAdapter adapter;
	
	public LogoEditor(Context context) {
		this.context = context;
	}
	
	/**
	 * Precondition: item.title must be non-null, because its length is used to put the cursor at
	 * the end of the title.
	 */
	public void show(final LogoItem2 item) {
		final ConfirmDialog dialog = new ConfirmDialog(context);
		dialog.setBottomLayout(R.layout.view_bottom_bar);
		dialog.setTitleLayout(R.layout.view_title);
		dialog.setCenterLayout(R.layout.view_edit_logo_center);
		titleEdit = (EditText) dialog.findViewById(R.id.et_title);
		urlEdit = (EditText) dialog.findViewById(R.id.et_url);
		((TextView) dialog.findViewById(R.id.tv_add)).setText(R.string.modify);

		titleEdit.setText(item.title);
		urlEdit.setText(item.url);
		urlEdit.setEnabled(false);
		titleEdit.setSelection(item.title.length());

		// The watcher is added after the fields are filled, so the initial setText calls do not
		// run it and the confirm button keeps its layout state until the first edit.
		titleEdit.addTextChangedListener(textWatcher);
		urlEdit.addTextChangedListener(textWatcher);

		confirmButton = (TextView) dialog.findViewById(R.id.tv_add);
		cancelButton = (TextView) dialog.findViewById(R.id.tv_cancel);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismissal follows whatever the outcome, so a failed validation closes the dialog
				// right after its toast.
				saveChanges(item);
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}

	/**
	 * Without an adapter, saveChanges still edits the item but saves nothing.
	 */
	public void setAdapter(LogoAdapter adapter) {
		this.adapter = adapter;
	}

	private void saveChanges(LogoItem2 item) {
		// The title is trimmed and then passed through removeSpecialChars; the URL is only
		// trimmed, since its field cannot be edited.
		String title = InputValidator.removeSpecialChars(titleEdit.getText().toString().trim());
		String url = urlEdit.getText().toString().trim();

		boolean titlePassesCheck = InputValidator.startsWithSpecialChar(title);
		boolean titlePassesExtraCheck = InputValidator.hasTwoChinesePunctuationMarks(title);

		if (TextUtils.equals("", title) && !titlePassesCheck && !titlePassesExtraCheck) {
			ToastUtil.getInstance().show(R.string.menu_modify_favorite_failed_all_spec_char);
		} else if (InputValidator.containsIllegalChar(url)) {
			ToastUtil.getInstance().show(R.string.menu_modify_favorite_failed_illegalChar);
		} else if (!InputValidator.isWellFormedUrl(url)) {
			ToastUtil.getInstance().show(R.string.menu_modify_favorite_failed_illegalChar);
		} else if (InputValidator.isForbiddenUrl(url)) {
			ToastUtil.getInstance().show(R.string.menu_modify_favorite_failed_illegalChar);
		} else if (InputValidator.isUnsupportedUrl(url)) {
			ToastUtil.getInstance().show(R.string.menu_modify_favorite_failed_illegalChar);
		} else if (!InputValidator.isAllowedUrl(url)) {
			ToastUtil.getInstance().show(R.string.menu_modify_favorite_failed_illegalChar);
		} else {
			// The item is changed in place, and then the whole list returned by the adapter is
			// saved.
			item.title = title;
			item.url = url;
			if (adapter != null) {
				LogoManager.getInstance().saveLogos(adapter.getLogos());
				ConfigManager.getInstance().setDisableScreenShot(true);
			}
		}
	}

	/**
	 * Enables confirm only when both trimmed fields are non-empty; for example, a title of three
	 * spaces trims to empty and disables it.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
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
				confirmButton.setEnabled(true);
			} else {
				confirmButton.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
	};
}
