/*
 * Callback contract for changes in loading-indicator visibility and for refresh requests.
 */
package com.telretix.browser.homepage.weather;

public interface RefreshListener {
  public void onLoadingChanged(boolean isShow);
  public void onRefresh();
}
