/*
 * Callback interface with two no-argument notifications, for adding and removing logos.
 */
package com.telretix.browser.homepage.customlogo;

public interface LogoListener {

	public void onAddLogo();

	public void onLogoRemoved();
}
