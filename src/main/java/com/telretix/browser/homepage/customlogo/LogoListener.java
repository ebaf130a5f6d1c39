package com.telretix.browser.homepage.customlogo;

public interface LogoListener {

	public void onStart();

	public void onEnd();
}
