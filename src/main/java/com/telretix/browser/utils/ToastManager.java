package com.telretix.browser.utils;

/** The same as ToastUtil, under the name DownloadingItem uses. */
public class ToastManager extends ToastUtil {
}
