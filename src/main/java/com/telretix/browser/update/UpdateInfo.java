/*
 * Serializable record of an offered update, filled by UpdateChecker and sent as the Handler
 * message object.
 */
package com.telretix.browser.update;

import com.telretix.browser.listener.ConditionListener;

import java.io.Serializable;

public class UpdateInfo implements Serializable{
	private static final long serialVersionUID = 8161139491812661972L;
	public String version;
	public String description;
	public String url;
	public String md5;
	public boolean isAutoCheck;
	public ConditionListener isHome;
}
