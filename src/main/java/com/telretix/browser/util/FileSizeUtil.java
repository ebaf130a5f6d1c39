package com.telretix.browser.util;

import com.telretix.browser.utils.FileSizeUtils;

/** The same as utils.FileSizeUtils, under the name DownloadDialog uses. */
public class FileSizeUtil extends FileSizeUtils {
}
