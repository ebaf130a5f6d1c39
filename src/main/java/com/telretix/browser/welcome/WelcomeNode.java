/*
 * Plain holder for one start-page entry parsed from the welcome list.
 */
package com.telretix.browser.welcome;

/** 
 * 每个启动页节点信息
 * 
 */
public class WelcomeNode {
	/**
	 * Inclusive display window in epoch milliseconds.
	 */
	public long from;
	public long to;
	public int type;
	//下载后的文件名
	public String file;
	public String md5;
	public String url;
	public String bg;
	

}
