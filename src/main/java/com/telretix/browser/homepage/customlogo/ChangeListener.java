/*
 * Callback interface that reports, as a boolean, whether something changed.
 */
package com.telretix.browser.homepage.customlogo;

public interface ChangeListener {

	/**
	 * @param change
	 *            true表示改变，false表示没有改变
	 */
	public void onChanged(boolean change);
}
